/*
 * Hands out named caches, building each one only once and keeping it in a shared synchronized map.
 * The public getCache checks the map without locking. On a miss, the private overload checks again
 * under the class lock and calls createCache, which picks the backend from the "cache" setting of
 * MobileConfig.
 */
package com.ai.ipu.server.cache;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.cache.ICache;
import com.ai.ipu.cache.jvm.JCache;
import com.ai.ipu.server.config.MobileConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存工厂类
 */
public class CacheFactory {

    protected static transient Logger log = LoggerFactory.getLogger(CacheFactory.class);

    /**
     * Shared by all callers. The map's own lock covers a single get or put, while the class lock
     * in the private getCache makes check-then-create one step.
     */
    private static Map<String, ICache> caches = Collections.synchronizedMap(new HashMap<String, ICache>());

    private static final String MEMCACHE_PROPERTIES = "memcache.properties";
    private static final String MEMCACHE_XML = "memcache.xml";

    /**
     * getCache 获取缓存
     *
     * @param cacheName
     * @return
     * @throws Exception 
     */
    public static ICache getCache(String cacheName) throws Exception {
        // Fast path: a hit returns without taking the class lock.
        ICache cache = caches.get(cacheName);
        if (null == cache) {
            // The null argument is overwritten inside; it only selects the private overload.
            cache = getCache(cache, cacheName);
        }
        return cache;
    }

    /**
     * 创建Cache
     */
    private static ICache createCache(String cacheName) throws Exception {
    	// "mem" and "redis" select backends of the ipu cache library, and any other value falls
    	// through to a JCache.
    	String cache = MobileConfig.getValue("cache", "jvm");
    	if(cache.equals("mem")) {
    		// With memcache.properties on the classpath, null is returned; with only memcache.xml,
    		// a wadeMem cache is built; with neither, a JCache is built.
    		if (FileUtil.checkFileInClasspath(MEMCACHE_PROPERTIES)) {
    			//暂不支持ipu cache的memcache方式
    			return null;
    		} else if (!FileUtil.checkFileInClasspath(MEMCACHE_PROPERTIES) && FileUtil.checkFileInClasspath(MEMCACHE_XML)) {
    			return com.ai.ipu.cache.CacheFactory.getCache(com.ai.ipu.cache.CacheFactory.CacheType.wadeMem, cacheName);
    		}
    	}else if(cache.equals("redis")) {
    		return com.ai.ipu.cache.CacheFactory.getCache(com.ai.ipu.cache.CacheFactory.CacheType.redis, cacheName);
    	}
    	
    	return new JCache();
    }
    
    /**
     * Creates and registers the named cache under the class lock, unless another caller registered
     * it first.
     */
    private static ICache getCache(ICache cache, String cacheName) throws Exception {
    	synchronized(CacheFactory.class){
    		// Second lookup under the lock, so that when two threads both missed, only the first
    		// creates the cache and the second gets the registered one.
    		cache = caches.get(cacheName);
    		if(null != cache) {
    			return cache;
    		}else {
    			cache = createCache(cacheName);
    			caches.put(cacheName, cache);
    	        if (log.isInfoEnabled()) {
    	            log.info("初始化缓存" + cacheName + "成功");
    	        }
    	        return cache;
    		}
    	}
    }

}
