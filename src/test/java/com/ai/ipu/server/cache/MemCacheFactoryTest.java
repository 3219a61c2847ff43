/*
 * Tests MemCacheFactory against live memcached groups. A single group round-trips a value and an
 * unknown group gives null. Clusters are reused per name list, write to each group and read from
 * the first group that holds the key, and the timing report prints its headings.
 */
package com.ai.ipu.server.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.server.FirstUse;
import com.ai.ipu.server.cache.intf.IMemCache;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Needs memcached on 127.0.0.1:11211 and 127.0.0.1:11212, as memcache.properties says.
 */
public class MemCacheFactoryTest {

    @Test
    public void groups() {
        IMemCache cache = MemCacheFactory.getCache("session_cache");
        assertTrue(cache.set("group-key", "value"));
        assertEquals("value", cache.get("group-key"));
        assertNull(MemCacheFactory.getCache("no_such_group"));
    }

    @Test
    public void clusters() throws Exception {
        IMemCache cluster = MemCacheFactory.getCluster("session_cache1", "session_cache2");
        assertSame(cluster, MemCacheFactory.getCluster("session_cache1", "session_cache2"));
        // The nanoTime suffix stops values left by earlier runs from satisfying the assertions.
        String key = "cluster-key" + System.nanoTime();
        assertTrue(cluster.set(key, 1));
        assertEquals(1, MemCacheFactory.getCache("session_cache2").get(key));

        String second = key + "-second";
        MemCacheFactory.getCache("session_cache2").set(second, "only in the second");
        assertNull(MemCacheFactory.getCache("session_cache1").get(second));
        // Only session_cache2 holds this key, so the cluster must fall through the empty first
        // group.
        assertEquals("only in the second", cluster.get(second));

        // Adding the fresh key as a third name gives a list never requested before, so the threads
        // race to create a new cluster.
        String[] names = {"session_cache1", "session_cache2", key};
        FirstUse.assertOneInstance(MemCacheFactory.class, () -> MemCacheFactory.getCluster(names));
    }

    @Test
    public void spendingFigures() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped to capture the report and restored in finally, so later tests
        // print normally even if this one fails.
        System.setOut(new PrintStream(printed));
        try {
            TestMemCache.initCluster(2);
            TestMemCache.testSpending();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("运行后内存使用情况:(k)"));
        assertTrue(printed.toString().contains("时间耗费情况(秒):"));
    }
}
