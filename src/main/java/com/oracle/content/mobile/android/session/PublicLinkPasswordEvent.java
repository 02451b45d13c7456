/*
 * Result of a public link password check; depending on the constructor used, exactly one of item
 * and exc is set.
 */
package com.oracle.content.mobile.android.session;

import oracle.webcenter.sync.data.Item;

public final class PublicLinkPasswordEvent
{
  public final Item item;
  public final Exception exc;
  
  public PublicLinkPasswordEvent(final Item item)
  {
    this.item = item;
    this.exc = null;
  }
  
  public PublicLinkPasswordEvent(final Exception exc)
  {
    this.item = null;
    this.exc = exc;
  }
}
