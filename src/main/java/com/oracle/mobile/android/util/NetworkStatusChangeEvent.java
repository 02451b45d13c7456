package com.oracle.mobile.android.util;

/**
 * Event used to communicate a network status change, independent of its details.
 */
public final class NetworkStatusChangeEvent
{

  /**
   * The event's only state is this flag, and it is fixed at construction.
   */
  private final boolean networkRestored;

  public NetworkStatusChangeEvent(boolean networkRestored)
  {
    this.networkRestored = networkRestored;
  }

  public boolean isNetworkRestored()
  {
    return networkRestored;
  }
}
