/*
 * Cache spanning several named groups, each found through MemCacheFactory: get returns the first
 * non-null value in group order, and set writes to every group.
 */
package com.ai.ipu.server.cache.impl;

import com.ai.ipu.server.cache.MemCacheFactory;
import com.ai.ipu.server.cache.intf.IMemCache;

/**
 * 多个分组组成的缓存集群：写入每个分组，从第一个有值的分组读取
 */
public class MemCluster implements IMemCache {

    private String[] groups;

    public MemCluster(String... groups) {
        this.groups = groups;
    }

    @Override
    public Object get(String key) {
        for (String group : groups) {
            Object value = MemCacheFactory.getCache(group).get(key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    @Override
    public boolean set(String key, Object value) {
        boolean result = true;
        for (String group : groups) {
            // The set call comes before && so that one failed group does not stop the writes to
            // the rest; for example, results true, false, true give false.
            result = MemCacheFactory.getCache(group).set(key, value) && result;
        }
        return result;
    }
}
