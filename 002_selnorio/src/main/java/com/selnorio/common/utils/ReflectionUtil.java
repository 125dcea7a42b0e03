/*
 * Loads and initializes a class by fully qualified name.
 */
package com.selnorio.common.utils;

/** Class loading by name. */
public class ReflectionUtil {

    public static Class loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }
}
