package com.oracle.content.mobile.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ActionUri;
import com.oracle.content.mobile.android.application.IntentGenerator;
import com.oracle.content.mobile.android.item.ItemsDeletedCallback;
import com.oracle.content.mobile.android.item.async.ItemsUpdatedEvent;
import com.squareup.otto.Subscribe;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.lang.Validate;

/**
 * Details screen for one file or folder item, passed in the intent extras with an action URI as
 * the intent data.
 */
public abstract class BaseDetailsActivity extends AthenaActivity implements BaseFragment.OnFragmentChangedListener
{
   private Toolbar toolbar;
   private TabLayout tabLayout;

   protected Item item;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      //Item properties layout file
      setContentView(R.layout.item_properties);
      //Item properties layout has the toolbar.
      toolbar = (Toolbar) findViewById(R.id.properties_toolbar);
      // The toolbar comes from this layout, so it must be set as the action bar before the action
      // bar is used here and in setItem.
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      tabLayout = (TabLayout) findViewById(R.id.properties_tabs);
      tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

      // setItem needs the action bar installed above, and it rejects a null item or one that is
      // neither a file nor a folder.
      setItem((Item) getIntent().getExtras().getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM"));
      Uri uri = getIntent().getData();
      Validate.notNull(uri);

      ActionUri actionUri = new ActionUri(uri);
      // The account from the URI takes precedence over the last-accessed account fallback in
      // getAccountId.
      super.setAccountId(actionUri.accountId);

      scopedBus.register(new EventHandler());
   }

   public Toolbar getToolbar()
   {
      return toolbar;
   }

   public TabLayout getTabLayout()
   {
      return tabLayout;
   }

   public void setItem(Item item)
   {
      Validate.notNull(item, "Cannot set item to null");
      Validate.isTrue(item.isFile() || item.isFolder(), "Item is neither a file nor a folder");

      this.item = item;
      getSupportActionBar().setSubtitle(this.item.getName());
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      // Up is handled here only while the drawer is closed; otherwise the item falls through to
      // super.
      if (item.getItemId() == android.R.id.home && !isDrawerOpened())
      {
         IntentGenerator.doNavigateUp(this, getUpIntent());
         return true;
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onFragmentItemChanged(Item item)
   {
      // This skips setItem's checks, but item must be non-null because getName is called on it.
      this.item = item;
      getSupportActionBar().setSubtitle(this.item.getName());
   }

   @Override
   public final boolean createDrawerToggle()
   {
      // Details screens never show a drawer toggle.
      return false;
   }

   protected abstract Intent getUpIntent();

   public RequestContext getRequestContext()
   {
      return null;
   }

   private final class EventHandler
   {
      @Subscribe
      public void onItemDeleted(ItemsDeletedCallback itemsDeletedCallback)
      {
         // contains relies on Item.equals; the screen closes when its item is among those deleted.
         if (itemsDeletedCallback.items.contains(item))
         {
            finish();
         }
      }

      @Subscribe
      public void onItemsUpdatedEvent(ItemsUpdatedEvent itemsUpdatedEvent)
      {
         // Only the subtitle is refreshed from the matching updated item; the held item is not
         // replaced.
         if (itemsUpdatedEvent.items.contains(item))
         {
            for (Item i : itemsUpdatedEvent.items)
            {
               if (i.getId().equals(item.getId()))
               {
                  getSupportActionBar().setSubtitle(i.getName());
                  return;
               }
            }
         }
      }
   }
}
