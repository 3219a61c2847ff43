package com.ai.ipu.server.cache;

import com.ai.ipu.server.cache.impl.MemCache;
import com.ai.ipu.server.cache.impl.MemCluster;
import com.ai.ipu.server.cache.intf.IMemCache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Memcache缓存工厂类
 */
public class MemCacheFactory {

    protected static transient Logger log = LoggerFactory.getLogger(MemCacheFactory.class);

    /**
     * Filled once by the static block below, keyed by group name.
     */
    private static Map<String, IMemCache> caches = new ConcurrentHashMap<String, IMemCache>();

    private static final String MEMCACHE_PROPERTIES = "memcache.properties";

    static {
    	// Runs once at class load. Any failure is only logged: a group that fails is left out,
    	// the groups after it are still added, and getCache returns null for the ones left out.
    	InputStream ins = null;
        try {
        	 ins = CacheFactory.class.getClassLoader().getResourceAsStream(MEMCACHE_PROPERTIES);
             if(null == ins) throw new FileNotFoundException(MEMCACHE_PROPERTIES);
             Properties props = new Properties();
             props.load(ins);
             // 读取分组属性
             Set<String> groups = getGroups(props);
             for (String group : groups) {
                 try {
                	 	// Defaults when a key is absent: hashing_alg 0, init_conn 5, min_conn 5,
                	 	// max_conn 20, max_idle 60000, maint_sleep 30.
                	 	int hashing_alg = Integer.parseInt(props.getProperty("memcache." + group + ".hashing_alg","0"));
                     String init_conn = props.getProperty("memcache." + group + ".init_conn","5");
                     String min_conn = props.getProperty("memcache." + group + ".min_conn","5");
                     String max_conn = props.getProperty("memcache." + group + ".max_conn","20");
                     String max_idle = props.getProperty("memcache." + group + ".max_idle",	"60000");
                     String maint_sleep = props.getProperty("memcache." + group + ".maint_sleep", "30");
                     String cluster = props.getProperty("memcache." + group + ".cluster");
                     // Addresses are comma-separated and sorted, so the same servers listed in any
                     // order give the same array. A group with no cluster key makes split return null,
                     // and the exception leaves that group out.
                     String[] address = StringUtils.split(cluster, ',');
                     Arrays.sort(address);
                     IMemCache cache = new MemCache(group,
                     							Integer.parseInt(init_conn), 
                     							Integer.parseInt(min_conn),
                     							Integer.parseInt(max_conn), 
                     							Integer.parseInt(max_idle), 
                     							Integer.parseInt(maint_sleep), 
                     							address, 
                     							hashing_alg);
                     log.info("Memcached连接初始化成功，分组组名:" + group);
                     // A group is registered only after its MemCache is built.
                     caches.put(group, cache);
                 } catch (Exception e) {
                     log.error(group + ":" + e.getMessage());
                 }
             }
        } catch (Exception e) {
      	  log.error(e.getMessage());
        }finally{
            if(null != ins){
          	  try {
					ins.close();
				} catch (IOException e) {
					log.error(e.getMessage());
				}
            }
        }
    }
	private MemCacheFactory(){}
    /**
     * getCache 获取缓存
     *
     * @param cacheName
     * @return
     */
    public static IMemCache getCache(String cacheName) {
    		IMemCache cache = caches.get(cacheName);
        if(null == cache) {
      	  log.error("缓存池中没有可用的连接cacheName=" + cacheName+"，请确认缓存地址是否配置正确、缓存是否开启!");
        }
        // Null when the group was never loaded; the error above is the only signal.
        return caches.get(cacheName);
    }
  

    /**
     * getGroups 获取memcache.properties文件中所有的分组信息
     *
     * @param props
     * @return
     */
    private static Set<String> getGroups(Properties props) {
        Set<String> groups = new HashSet<String>();
        Set<String> keys = props.stringPropertyNames();
        for (String key : keys) {
            String[] items = StringUtils.split(key, '.');
            // Keys with fewer than two segments are logged and skipped. Any other key adds a
            // group, whatever its prefix. The set drops duplicates.
            if (items.length < 2) {
            	 log.error("memcache.properties格式有误！ " + key);
            	 continue;
            }
            groups.add(items[1]);
        }
        return groups;
    }
    
    private static Map<String,IMemCache> cacheCluster = new ConcurrentHashMap<String,IMemCache>();
    
    /**
     * getCluster 获取缓存集群
     *
     * @param cacheNames
     * @return
     */
    public static IMemCache getCluster(String ... cacheNames){
    	// Key is the names in order, so order matters: ("a","b") and ("b","a") get separate
    	// clusters.
    	String key = Arrays.toString(cacheNames);
    	IMemCache cluster = cacheCluster.get(key);
    	if(null == cluster){
    		if(null != cacheCluster.get(key)) {
    			return cacheCluster.get(key);
    		}else {
    			cluster = getCluster(cluster, key, cacheNames);
    		}
    	}
    	return cacheCluster.get(key);
    }
    /**
     * Builds and registers the cluster under the class lock, unless another caller registered it
     * first.
     */
    private static IMemCache getCluster(IMemCache cache, String key, String ... cacheNames) {
    	synchronized(MemCacheFactory.class){
    		cache = cacheCluster.get(key);
    		if(null != cache) {
    			return cache;
    		}else {
    			cache = new MemCluster(cacheNames);
    	    	cacheCluster.put(key, cache);
    	        if (log.isInfoEnabled()) {
    	            log.info("初始化缓存集群" + key + "成功");
    	        }
    	        return cache;
    		}
    	}
    }
    
}
