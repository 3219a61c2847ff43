package com.ai.ipu.server.frame.session.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.ipu.cache.ICache;
import com.ai.ipu.example.ExampleContextData;
import com.ai.ipu.server.FirstUse;
import com.ai.ipu.server.cache.CacheFactory;
import com.ai.ipu.server.frame.session.ISession;
import com.ai.ipu.server.frame.session.ISessionManager;
import com.ai.ipu.server.servlet.ServletManager;
import com.ai.ipu.server.util.MobileServerException;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class AbstractSessionManagerTest {

    private static ISessionManager manager;

    @BeforeClass
    public static void init() throws Exception {
        // initManageClass has to run before getInstance so that the instance is the example class.
        AbstractSessionManager.initManageClass("com.ai.ipu.example.ExampleSessionManager");
        manager = AbstractSessionManager.getInstance();
        // Under the QueryContacts action, verify checks the session. Tests that bind another
        // action must bind this one again.
        ServletManager.bind(null, "QueryContacts");
    }

    /**
     * Passes only if verify throws MobileServerException with code "-100" and exactly this
     * message. If verify returns normally, fail ends the test.
     */
    private static void refused(String sessionId, IData param, String message) throws Exception {
        try {
            manager.verify(sessionId, param);
            fail();
        } catch (MobileServerException e) {
            assertEquals("-100", e.getCode());
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void verify() throws Exception {
        // A null id and an id with no stored session are refused with different messages.
        refused(null, new DataMap(), "会话ID为空,请联系管理员");
        refused("123", new DataMap(), "会话对象为空,请重新登录");
        // Under Login, even a null session id passes verify.
        ServletManager.bind(null, "Login");
        manager.verify(null, new DataMap());
        ServletManager.bind(null, "QueryContacts");

        String sessionId = manager.createSession(new ExampleContextData("alice"));
        try (Jedis redis = new Jedis("127.0.0.1", 6379)) {
            // The session id is the Redis key, stored as its UTF-8 bytes.
            assertTrue(redis.exists(sessionId.getBytes("UTF-8")));
        }
        ICache cache = manager.getSessionCache();
        ISession session = (ISession) cache.get(sessionId);
        // The latest time is moved one second into the past and written back, so that a later time
        // after verify shows verify refreshed it.
        long before = System.currentTimeMillis() - 1000;
        session.setLatestTime(before);
        cache.put(sessionId, session);
        manager.verify(sessionId, new DataMap());
        assertTrue(((ISession) cache.get(sessionId)).getLatestTime() > before);

        // 1800 * 1000 ms puts the last use 30 minutes back. That is old enough to be refused as
        // timed out, and checkSession then reports false.
        session.setLatestTime(System.currentTimeMillis() - 1800 * 1000);
        cache.put(sessionId, session);
        refused(sessionId, new DataMap(), "登陆超时,请重新登录");
        assertFalse(manager.checkSession(sessionId));
    }

    @Test
    public void concurrentFirstUse() throws Exception {
        Field instance = AbstractSessionManager.class.getDeclaredField("manager");
        instance.setAccessible(true);
        // Clearing the private static "manager" field makes the next getInstance take its
        // first-use path again. The test's own field keeps the earlier instance.
        instance.set(null, null);
        FirstUse.assertOneInstance(AbstractSessionManager.class, AbstractSessionManager::getInstance);
        Field caches = CacheFactory.class.getDeclaredField("caches");
        caches.setAccessible(true);
        ((Map<?, ?>) caches.get(null)).remove("SSN_CACHE");
        FirstUse.assertOneInstance(CacheFactory.class, manager::getSessionCache);
    }

    @Test
    public void subContexts() throws Exception {
        String sessionId = manager.createSession(new ExampleContextData("bob"));
        ICache cache = manager.getSessionCache();
        // updateSession takes no id. The assert shows it replaces the context of the session just
        // created on this thread.
        manager.updateSession(new ExampleContextData("bob2"));
        assertEquals("bob2", ((ExampleContextData) ((ISession) cache.get(sessionId)).getContextData()).getUserName());
        IData param = new DataMap("{\"APP_ID\":\"crm\"}");
        // With APP_ID "crm", verify refuses until a sub context for that app exists.
        refused(sessionId, param, "上下文为空,请重新登录");
        // The sub context key is the session id plus "_" and the app id, for example "abc" gives
        // "abc_crm". The second call overwrites it.
        assertEquals(sessionId + "_crm", manager.createSubContextData(new ExampleContextData("bob-crm")));
        manager.createSubContextData(new ExampleContextData("bob-crm2"));
        manager.verify(sessionId, param);

        assertEquals("bob-crm2", ((ExampleContextData) cache.get(sessionId + "_crm")).getUserName());
        assertTrue(((ISession) cache.get(sessionId)).getAppIds().contains("crm"));

        // Destroying the session also drops its sub contexts.
        manager.destorySession();
        assertFalse(manager.checkSession(sessionId));
        assertNull(cache.get(sessionId + "_crm"));
    }
}
