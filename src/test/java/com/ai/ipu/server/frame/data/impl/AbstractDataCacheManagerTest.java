/*
 * Tests version handling in AbstractDataCacheManager through a subclass backed by a static map. It
 * covers reading and upgrading versions, two upgrades racing, one instance on concurrent first
 * use, and an upgrade of an unknown name failing with NullPointerException.
 */
package com.ai.ipu.server.frame.data.impl;

import static org.junit.Assert.assertEquals;

import com.ai.ipu.server.FirstUse;
import com.ai.ipu.server.frame.data.IDataCacheManager;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class AbstractDataCacheManagerTest {

    /**
     * An app's manager, keeping its versions in a map.
     */
    public static class AppDataCacheManager extends AbstractDataCacheManager {
        static Map<String, BigDecimal> store = new HashMap<String, BigDecimal>();

        @Override
        public Map<String, BigDecimal> getDataVersions() {
            // Each call resets CITY to 1.00, so every load starts from the same version.
            store.put("CITY", new BigDecimal("1.00"));
            return store;
        }

        @Override
        public void saveDataVersion(String dataName, BigDecimal version) throws Exception {
            // The pause widens the gap between computing a version and saving it, so two upgrades
            // that overlap would lose one of them.
            Thread.sleep(20);
            store.put(dataName, version);
        }
    }

    @Test
    public void versions() throws Exception {
        AbstractDataCacheManager.initManageClass(AppDataCacheManager.class.getName());
        IDataCacheManager manager = AbstractDataCacheManager.getInstance();
        assertEquals(new BigDecimal("1.00"), manager.getDataVersion("CITY"));
        // Each upgrade is expected to add 0.01 at two decimals: 1.00 gives 1.01 and then 1.02, and
        // the new value is saved through saveDataVersion.
        assertEquals(new BigDecimal("1.01"), manager.upgradeDataVersion("CITY"));
        assertEquals(new BigDecimal("1.01"), AppDataCacheManager.store.get("CITY"));
        assertEquals(new BigDecimal("1.02"), manager.upgradeDataVersion("CITY"));

        Future<BigDecimal> other = Executors.newSingleThreadExecutor().submit(() -> manager.upgradeDataVersion("CITY"));
        manager.upgradeDataVersion("CITY");
        other.get();
        // Two upgrades starting from 1.02 must give 1.04; a result of 1.03 would mean one was
        // lost.
        assertEquals(new BigDecimal("1.04"), manager.getDataVersion("CITY"));
    }

    @Test
    public void concurrentFirstUse() throws Exception {
        AbstractDataCacheManager.initManageClass(AppDataCacheManager.class.getName());
        Field instance = AbstractDataCacheManager.class.getDeclaredField("manager");
        instance.setAccessible(true);
        // Clearing the private static instance forces getInstance to build a new manager during
        // the race.
        instance.set(null, null);
        FirstUse.assertOneInstance(AbstractDataCacheManager.class, AbstractDataCacheManager::getInstance);
    }

    @Test(expected = NullPointerException.class)
    public void noVersion() throws Exception {
        AbstractDataCacheManager.initManageClass(AppDataCacheManager.class.getName());
        AbstractDataCacheManager.getInstance().upgradeDataVersion("UNKNOWN");
    }
}
