/* Stand-in for an outside library (the maker's cache library), written for this project: only the members it calls. */
package com.ai.ipu.cache.mem;

import com.ai.ipu.cache.ICache;

import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

/**
 * A cache on memcached; the client stores values Java-serialized.
 */
public class MemcachedCache implements ICache {

    private MemCachedClient client;

    public MemcachedCache(String cacheName, String[] servers) {
        SockIOPool pool = SockIOPool.getInstance(cacheName);
        synchronized (pool) {
            if (!pool.isInitialized()) {
                pool.setServers(servers);
                pool.initialize();
            }
        }
        client = new MemCachedClient(cacheName);
    }

    public void put(String key, Object value) {
        client.set(key, value);
    }

    public Object get(String key) {
        return client.get(key);
    }

    public void remove(String key) {
        client.delete(key);
    }

    public void close() {
    }
}
