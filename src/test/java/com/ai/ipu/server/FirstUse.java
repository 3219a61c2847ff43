package com.ai.ipu.server;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.concurrent.Callable;

/**
 * First use of a lazily built instance from several threads at once.
 */
public class FirstUse {

    /**
     * Starts the threads while holding the lock the getter takes, so that each of them has passed
     * the getter's unlocked check and waits at the lock; then all must get one instance.
     */
    public static void assertOneInstance(Object lock, final Callable<?> getter) throws Exception {
        final Object[] got = new Object[4];
        Thread[] threads = new Thread[got.length];
        synchronized (lock) {
            for (int i = 0; i < threads.length; i++) {
                final int n = i;
                threads[i] = new Thread(() -> {
                    try {
                        got[n] = getter.call();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
                threads[i].start();
            }
            for (Thread thread : threads) {
                while (thread.isAlive() && thread.getState() != Thread.State.BLOCKED) {
                    Thread.sleep(10);
                }
            }
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertNotNull(got[0]);
        for (Object instance : got) {
            assertSame(got[0], instance);
        }
    }
}
