/* Stand-in for an outside library (the maker's cache library), written for this project: only the members it calls. */
package com.ai.ipu.cache.jvm;

import com.ai.ipu.cache.ICache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In memory, kept per instance.
 */
public class JCache implements ICache {

    private Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void close() {
    }
}
