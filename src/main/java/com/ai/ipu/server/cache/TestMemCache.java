/*
 * Manual exercises for MemCacheFactory. main reads two keys from the "session_cache" group 10000
 * times, two seconds apart. initCluster writes KEY0..KEYn-1 with values 0..n-1 to a cluster of two
 * groups, and testCluster reads them back. testSpending times testCluster through SpendingTest.
 */
package com.ai.ipu.server.cache;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.server.cache.intf.IMemCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NonJavaDoc
class TestMemCache {

    protected static transient Logger log = LoggerFactory.getLogger(TestMemCache.class);

    public static void main(String[] args) {
        int counter = 2;
        for (int i = 0; i < 10000; i++) {
            testMemcache(counter);
            try {
                // Two-second pause between rounds; an interruption is only logged and the loop
                // goes on.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                log.error("InterruptedException", e);
            }
        }
    }

    static void testSpending() {
        new SpendingTest() {
            @Override
            protected int run() {
                int counter = 2;
                testCluster(counter);
                return counter;
            }
        }.exec();
    }

    static void testMemcache(int counter) {
        // "session_cache" must be a group in memcache.properties for MemCacheFactory to have
        // loaded it.
        IMemCache cache = MemCacheFactory.getCache("session_cache");
        for (int i = 0; i < counter; i++) {
            log.debug(String.valueOf(cache.get("KEY" + i)));
        }
    }

    static void initCluster(int counter) {
        // Same names in the same order as testCluster, so both get one shared cluster object,
        // because getCluster keys clusters by the names in order.
        IMemCache cache = MemCacheFactory.getCluster("session_cache1", "session_cache2");
        for (int i = 0; i < counter; i++) {
            cache.set("KEY" + i, i);
        }
    }

    static void testCluster(int counter) {
        IMemCache cache = MemCacheFactory.getCluster("session_cache1", "session_cache2");
        for (int i = 0; i < counter; i++) {
            log.debug(String.valueOf(cache.get("KEY" + i)));
        }
    }

}
