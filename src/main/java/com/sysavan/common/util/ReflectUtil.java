/*
 * Reflection lookups that also find private and inherited members. Each method walks from the
 * given class up through its superclasses and makes the first match accessible before returning
 * it.
 */
package com.sysavan.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具：从类本身往父类逐级查找成员，找到后设为可访问
 */
public class ReflectUtil {

    public static Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
        // The walk stops after Object, whose superclass is null, and interfaces are never
        // searched; a name declared in both a subclass and its parent resolves to the subclass
        // one.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // 到父类中查找
            }
        }
        // Reached only when no class in the chain declares the name; the message names the
        // starting class, not where the search ended.
        throw new NoSuchFieldException(name + " not found in " + clazz);
    }

    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                // Parameter types must match the declaration exactly, so asking for String.class
                // does not find a method declared with an Object parameter.
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // 到父类中查找
            }
        }
        throw new NoSuchMethodException(name + " not found in " + clazz);
    }
}
