/* Stand-in for an outside library (the maker's basic toolkit), written for this project: only the members it calls. */
package com.ai.ipu.basic.reflect;

public class ReflectUtil {

    /**
     * Creates the class by the constructor of these types; null types and args mean the
     * no-argument constructor.
     */
    public static Object newInstance(String className, Class<?>[] types, Object[] args) throws Exception {
        Class<?> clazz = Class.forName(className);
        return clazz.getConstructor(types == null ? new Class<?>[0] : types).newInstance(args == null ? new Object[0] : args);
    }
}
