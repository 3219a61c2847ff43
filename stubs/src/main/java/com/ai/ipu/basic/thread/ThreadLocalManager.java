/* Stand-in for an outside library (the maker's basic toolkit), written for this project: only the members it calls. */
package com.ai.ipu.basic.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThreadLocalManager {

    private static Map<String, ThreadLocal<?>> threadLocals = new ConcurrentHashMap<String, ThreadLocal<?>>();

    /**
     * The one ThreadLocal kept under this name.
     */
    @SuppressWarnings("unchecked")
    public static <T> ThreadLocal<T> getThreadLocal(String name, Class<T> clazz) {
        ThreadLocal<?> threadLocal = threadLocals.get(name);
        if (threadLocal == null) {
            threadLocals.putIfAbsent(name, new ThreadLocal<T>());
            threadLocal = threadLocals.get(name);
        }
        return (ThreadLocal<T>) threadLocal;
    }

    /**
     * Clears the calling thread's value; a name never used is harmless.
     */
    public static void remove(String name) {
        ThreadLocal<?> threadLocal = threadLocals.get(name);
        if (threadLocal != null) {
            threadLocal.remove();
        }
    }
}
