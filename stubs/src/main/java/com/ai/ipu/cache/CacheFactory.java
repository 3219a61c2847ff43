/* Stand-in for an outside library (the maker's cache library), written for this project: only the members it calls. */
package com.ai.ipu.cache;

import com.ai.ipu.cache.mem.MemcachedCache;
import com.ai.ipu.cache.redis.RedisCache;

import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CacheFactory {

    public enum CacheType {
        wadeMem, redis
    }

    /**
     * The named cache on memcached (servers from memcache.xml) or on Redis (from redis.xml).
     */
    public static ICache getCache(CacheType type, String cacheName) throws Exception {
        if (type == CacheType.wadeMem) {
            return new MemcachedCache(cacheName, getServers("memcache.xml", cacheName).split(","));
        }
        return new RedisCache(getServers("redis.xml", cacheName));
    }

    /**
     * The servers attribute of the &lt;cache name="..."&gt; element in the file.
     */
    private static String getServers(String file, String cacheName) throws Exception {
        InputStream in = CacheFactory.class.getClassLoader().getResourceAsStream(file);
        if (in == null) {
            throw new FileNotFoundException(file);
        }
        try {
            NodeList caches = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("cache");
            for (int i = 0; i < caches.getLength(); i++) {
                Element cache = (Element) caches.item(i);
                if (cacheName.equals(cache.getAttribute("name"))) {
                    return cache.getAttribute("servers");
                }
            }
        } finally {
            in.close();
        }
        throw new IllegalArgumentException(cacheName + " is not in " + file);
    }
}
