package com.oracle.mobile.android.async;

/**
 * An abstraction for the Otto event bus.
 *
 */
public interface BusPoster {

  /**
   * Posts an event to the bus without the caller touching Bus directly.
   */
  void post(Object event);
  
}
