/*
 * Validates a public link password off the main thread, using the sync client of the resource's
 * server account. It posts a PublicLinkPasswordEvent on the event bus holding either the returned
 * item or the caught exception. The two-argument constructor leaves the password null.
 */
package com.oracle.content.mobile.android.session;

import android.os.AsyncTask;

import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.async.BusProvider;

import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

public final class PublicLinkPasswordTask extends AsyncTask<Void, Void, PublicLinkPasswordEvent>
{
  private final ResourceId resourceId;
  private final String publicLinkId;
  private final String password;
  
  public PublicLinkPasswordTask(final ResourceId resourceId, final String publicLinkID)
  {
    this.resourceId = resourceId;
    this.publicLinkId = publicLinkID;
    this.password = null;
  }
  
  public PublicLinkPasswordTask(final ResourceId resourceId, final String publicLinkId, final String password)
  {
    this.resourceId = resourceId;
    this.publicLinkId = publicLinkId;
    this.password = password;
  }  
  
  @Override
  protected PublicLinkPasswordEvent doInBackground(Void... params)
  {
    PublicLinkPasswordEvent event;
    try
    {
      // Every exception is wrapped into the event instead of propagating, so subscribers receive
      // an event on failure as well.
      Item item = SyncClientManager.getClient(resourceId.serverAccountId).getPublicLinkService().validatePublicLinkPassword(resourceId, publicLinkId, password);
      event = new PublicLinkPasswordEvent(item);
    }
    catch (Exception exc)
    {
      event = new PublicLinkPasswordEvent(exc);
    }
    
    return event;
  }
  
  @Override
  protected void onPostExecute(PublicLinkPasswordEvent event)
  {
    // Runs on the main thread once doInBackground returns; it is not called if the task is
    // cancelled.
    BusProvider.eventBus().post(event);
  }
}
