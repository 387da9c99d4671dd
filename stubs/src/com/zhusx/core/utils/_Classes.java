// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.utils;

import java.lang.reflect.Method;

public class _Classes {
    /**
     * Calls the method of that name and argument count on the object, searching its class and
     * superclasses, private methods included; returns what the method returns.
     */
    public static Object invoke(Object target, String methodName, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(methodName) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
    }
}
