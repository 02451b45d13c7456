package com.oracle.mobile.android.util;

import com.oracle.mobile.android.log.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility methods for performing reflection safely and silently.
 */
public final class Reflect
{
  private final static Logger LOG = LogUtil.getLogger(Reflect.class);

  /**
   * Gets a method from a class, using reflection, and sets it to be accessible
   * without exception - even private or restricted methods will be returned.
   * 
   * @param clazz
   *        the Class containing the method
   * @param methodName
   *        of the method
   * @return the method found, if it exists
   */
  public static Method safeGetMethod(Class<?> clazz, String methodName)
  {
    Method result = null;
    try
    {
      // Only zero-argument methods declared directly on clazz are found. Inherited methods are
      // not.
      result = clazz.getDeclaredMethod(methodName);
      result.setAccessible(true);
    }
    catch (NoSuchMethodException nsme)
    {
      // A missing method gives null, which safeInvoke accepts as a no-op.
      result = null;
    }
    return result;
  }

  /**
   * Invokes a method and returns its value or
   * {@code null} if the invocation fails for any reason. Any exception thrown
   * by the invocation is logged at info level.
   * 
   * @param m
   *        the method to invoke
   * @param o
   *        the object associated with invocation
   * @param args
   *        the arguments (or null)
   * @return the object returned by the method, or null if exception (logged on
   *         application info log)
   */
  public static Object safeInvoke(Method m, Object o, Object... args)
  {
    // Early exit, if provided
    if (m == null) return null;
    
    Object result = null;
    try
    {
      // The object may be null for static methods. Failures thrown by the method arrive wrapped in
      // an InvocationTargetException and are caught below.
      result = m.invoke(o, args);
    }
    catch (Exception e)
    {
      LOG.log(Level.INFO, "Error during reflection invoke", e);
      result = null;
    }
    return result;
  }
  
  /**
   * Gets a Field from a class, using reflection, and sets it to be accessible
   * without exception - even private or restricted Fields will be returned.
   * 
   * @param clazz
   *        the Class containing the method
   * @param fieldName
   *        of the field
   * @return the field found, if it exists
   */
  public static Field safeGetDeclaredField(Class<?> clazz, String fieldName)
  {
    Field result = null;
    try
    {
      // Only fields declared directly on clazz are found, not those of superclasses.
      result = clazz.getDeclaredField(fieldName);
      result.setAccessible(true);
    }
    catch (NoSuchFieldException nsfe)
    {
      result = null;
    }
    return result;
  }

  /**
   * Returns the value of a Field as an Object, if aligned to the
   * {@code owner} instance provided, or {@code null}.
   * 
   * @param field
   *        to be gotten
   * @param owner
   *        of the field
   * @return the value retrieved from the Field, if accessible
   */
  public static Object safeGetFieldValue(Field field, Object owner)
  {
    Object result = null;
    try
    {
      // The owner may be null for static fields.
      result = field.get(owner);
    }
    catch (IllegalAccessException e)
    {
      result = null;
    }
    return result;
  }

  /**
   * Returns the value of a Field as an array of Objects, if aligned to the
   * {@code owner} instance provided, or {@code null}.
   * 
   * @param field
   *        to be gotten
   * @param owner
   *        of the field
   * @return the value retrieved from the Field, if accessible
   */
  public static Object[] safeGetFieldValues(Field field, Object owner)
  {
    Object[] result = null;
    try
    {
      // A primitive array such as int[] is not an Object[]. The cast then throws
      // ClassCastException, which is not caught here.
      result = (Object[]) field.get(owner);
    }
    catch (IllegalAccessException e)
    {
      result = null;
    }
    return result;

  }
}
