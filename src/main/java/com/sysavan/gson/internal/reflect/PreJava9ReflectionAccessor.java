/*
 * Makes reflective members accessible by plain setAccessible(true).
 */
package com.sysavan.gson.internal.reflect;

import com.google.gson.internal.reflect.ReflectionAccessor;
import java.lang.reflect.AccessibleObject;

/** Reflection accessor for non-Java 9 JVMs. */
final class PreJava9ReflectionAccessor extends ReflectionAccessor {
  @Override public void makeAccessible(AccessibleObject ao) {
    ao.setAccessible(true);
  }
}
