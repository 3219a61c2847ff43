package com.ai.ipu.server.cache.intf;

/**
 * Memcache缓存接口
 */
public interface IMemCache {

    /**
     * 获取缓存值
     */
    Object get(String key);

    /**
     * 设置缓存值
     */
    boolean set(String key, Object value);
}
