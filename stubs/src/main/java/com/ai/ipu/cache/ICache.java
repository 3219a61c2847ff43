/* Stand-in for an outside library (the maker's cache library), written for this project: only the members it calls. */
package com.ai.ipu.cache;

public interface ICache {

    void put(String key, Object value) throws Exception;

    Object get(String key) throws Exception;

    void remove(String key) throws Exception;

    /**
     * Ends one use of the cache; the cache itself stays open.
     */
    void close() throws Exception;
}
