/*
 * A single memcached group: the constructor sets up a socket pool named after the group and a
 * client bound to that pool, and get and set pass straight to the client.
 */
package com.ai.ipu.server.cache.impl;

import com.ai.ipu.server.cache.intf.IMemCache;

import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

/**
 * 一个分组的Memcache缓存，分组名即连接池名
 */
public class MemCache implements IMemCache {

    private MemCachedClient client;

    public MemCache(String group, int initConn, int minConn, int maxConn, int maxIdle, int maintSleep,
            String[] servers, int hashingAlg) {
        // Pools are looked up by name, and the client below is built with the same name, so it
        // uses the pool configured here.
        SockIOPool pool = SockIOPool.getInstance(group);
        pool.setServers(servers);
        pool.setInitConn(initConn);
        pool.setMinConn(minConn);
        pool.setMaxConn(maxConn);
        pool.setMaxIdle(maxIdle);
        pool.setMaintSleep(maintSleep);
        pool.setHashingAlg(hashingAlg);
        pool.initialize();
        client = new MemCachedClient(group);
    }

    @Override
    public Object get(String key) {
        return client.get(key);
    }

    @Override
    public boolean set(String key, Object value) {
        return client.set(key, value);
    }
}
