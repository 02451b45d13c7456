package com.oracle.content.mobile.android.item;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v4.util.LruCache;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.item.async.ItemCreatedEvent;
import com.oracle.content.mobile.android.item.async.ItemFavoritedEvent;
import com.oracle.content.mobile.android.item.async.ItemsCopiedEvent;
import com.oracle.content.mobile.android.item.async.ItemsDeletedEvent;
import com.oracle.content.mobile.android.item.async.ItemsMovedEvent;
import com.oracle.content.mobile.android.item.async.ItemsRetrievedEvent;
import com.oracle.content.mobile.android.item.async.ItemsUpdatedEvent;
import com.oracle.content.mobile.android.session.SignoutEvent;
import com.oracle.content.mobile.api.SyncAsyncTask;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.content.mobile.api.SyncFailure;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.util.ConnectivityUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.ServerNotInitializedException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.UnauthorizedException;
import oracle.webcenter.sync.impl.IdMapper;
import oracle.webcenter.sync.rest.OrderByParam;

import org.apache.commons.lang.ObjectUtils;

/**
 * Base class for managing an item list, used as the data model for views.
 * <p>
 * There is a single instance of the manager per folder resource id. When the manager
 * is no-longer set on any view, it is kept in an inactive LRU cache, in case a new or
 * the same view needs it again.
 * </p>
 * <p>
 * A manager tracks its state (see {@link State}) and retrieves items asynchronously when
 * necessary. Consumers of {@link ItemListManager} should observe that lists data set and
 * state changes on the manager.
 * </p>
 * <p>
 * When items are changed, in-use lists that hold them are refreshed and inactive ones are dropped.
 * The manager will also invalidate other item lists that may be indirectly affected
 * by the change that occurred, i.e. list A is changed because items in list B is also
 * updated.
 * </p>
 *
 * @see {@link ItemListManagerObservable}
 */
public abstract class ItemListManager
{
   /**
    * Fetches one page of the folder's items off the UI thread and hands the result or failure back
    * to its manager.
    */
   protected static class GetListItemsTask
      extends SyncAsyncTask<ItemList>
   {
      protected final ItemListManager itemListManager;
      protected final int limit;
      protected final int offset;

      protected GetListItemsTask(ItemListManager itemListManager, int offset, int limit, int errorMessageResId)
      {
         super(errorMessageResId);

         this.itemListManager = itemListManager;
         this.offset = offset;
         this.limit = limit;
      }

      protected GetListItemsTask(ItemListManager itemListManager, int offset, int limit)
      {
         this(itemListManager, offset, limit, R.string.browse_error_generic);
      }

      /**
       * Offset for the retrieve items request
       */
      public int getOffset()
      {
         return offset;
      }

      /**
       * Limit for the retrieve items request
       */
      public int getLimit()
      {
         return limit;
      }

      @Override
      protected ItemList performOperation()
         throws SyncException
      {
         // Sort and parent id are read from the manager when the task runs, not when it is
         // created; offset and limit are fixed at construction.
         FolderBrowseRequest browseRequest = FolderBrowseRequest.browse();
         browseRequest.pagination(offset, limit);
         browseRequest.orderBy(itemListManager.getSort());
         browseRequest.parentId = itemListManager.getFolderResourceId().id;
         ItemList itemList = itemListManager.executeGetItemsRequest(browseRequest);
         return itemList;
      }

      @Override
      protected void onPostExecuteSuccess(ItemList result)
      {
         // The manager is updated before the event is posted, so bus subscribers run against the
         // list that already holds the new items.
         itemListManager.onGetItemsReturn(result);
         BusProvider.eventBus().post(new ItemsRetrievedEvent(result.getItems()));
      }

      @Override
      protected void onPostExecuteFailure(SyncFailure result)
      {
         itemListManager.onGetItemsError(result);
      }

      @Override
      protected SyncFailure handle(SyncException e)
      {
         // Only folder-level failures get their own message; every other exception keeps the base
         // handling.
         int errorResId;
         if (e instanceof ResourceIsInTrashException)
         {
            errorResId = R.string.browse_error_folder_in_trash;
         }
         else if (e instanceof ResourceNotFoundException)
         {
            errorResId = R.string.browse_error_folder_not_found;
         }
         else if (e instanceof AccessDeniedException)
         {
            errorResId = R.string.browse_error_no_perms;
         }
         else
         {
            return super.handle(e);
         }

         return new SyncFailure(errorResId, e);
      }
   }

   /**
    * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
    */
   public static final long DEFAULT_EXPIRY_TIME = 5 * 60 * 1000;
   public static final int DEFAULT_PAGE_SIZE = 20;

   private static final int CACHE_CAPACITY = 10;

   /**
    * A manager with observers sits here with no size bound; once unused it moves to the inactive
    * cache, which keeps at most CACHE_CAPACITY and evicts the least recently used. A given id is
    * in at most one of the two.
    */
   private static final Map<ResourceId, ItemListManager> itemListManagersInUse = new HashMap<ResourceId, ItemListManager>(5);
   private static final LruCache<ResourceId, ItemListManager> itemListManagersInactive = new LruCache<ResourceId, ItemListManager>(CACHE_CAPACITY);
   /**
    * Maps a loaded folder's real resource id to the path-based id of the list that loaded it, so
    * invalidations keyed by real parent id also reach path-based lists.
    */
   private static final Map<ResourceId, ResourceId> lookupPathBasedId = new HashMap<ResourceId, ResourceId>(5);

   private static BusEventHandler busEventHandler;

   /**
    * Registers the shared handler for item events on the event bus, once.
    */
   public static void init()
   {
      if (busEventHandler == null)
      {
         busEventHandler = new BusEventHandler();
         BusProvider.eventBus().register(busEventHandler);
      }
   }

   public static enum State
   {
      INITIAL,
      CONNECTED, // all requests are done online
      NO_NETWORK, // no network connection available
      LOCAL, // the last request failed on a connectivity issue
      ERROR, // something else went wrong
      CREDENTIALS_ERROR // wrong credentials. reconfiguration needed.
   }

   /* A DataSetObservable that is notified of changes in an item list */
   private final class ItemListManagerObservable
      extends DataSetObservable
   {
      /**
       * Returns the number of registered observers.
       */
      public int size()
      {
         // mObservers is the observer list kept by the platform Observable; the count tells when
         // the last view has let go.
         return mObservers.size();
      }
   }

   private final long expiry;
   private final ItemListManagerObservable dataSetObservable = new ItemListManagerObservable();
   private final Context appContext;
   private final ResourceId folderResourceId;
   /**
    * 0 means never retrieved or cleared, which makes refresh(true) always treat the list as
    * expired.
    */
   private long timeRetrievedMillis = 0;
   protected RequestContext requestContext;
   private int pageSize;
   /**
    * At most one retrieval runs per manager; null when idle.
    */
   private GetListItemsTask taskInProgress;
   private Folder parentFolder;
   /**
    * Only ids are held here; the items live in the shared ItemCache and can vanish or be marked
    * deleted there independently of this list.
    */
   protected List<ResourceId> resourceIds;
   private State state = State.INITIAL;
   private String errorMessage;
   private boolean endOfFetch = false;
   private OrderByParam sort;

   protected ItemListManager(Context context, ResourceId folderResourceId, int pageSize, long expiry)
   {
      super();
      // Managers outlive views in static pools, so they hold the application context rather than
      // the caller's.
      appContext = context.getApplicationContext();
      this.folderResourceId = folderResourceId;
      this.pageSize = pageSize;
      this.expiry = expiry;
      resourceIds = new ArrayList<ResourceId>(pageSize);
   }

   protected ItemListManager(Context context, ResourceId id)
   {
      this(context, id, DEFAULT_PAGE_SIZE, DEFAULT_EXPIRY_TIME);
   }

   protected Context getContext()
   {
      return appContext;
   }

   protected ItemCache getItemCache()
   {
      return ContentApplication.appCtx().getItemCache();
   }

   public State getState()
   {
      return state;
   }

   /**
    * Any state change drops the previous message; the two-argument overload sets the new one
    * afterwards.
    */
   protected void setState(State state)
   {
      this.state = state;
      errorMessage = null;
   }

   protected void setState(State state, String errorMessage)
   {
      setState(state);
      this.errorMessage = errorMessage;
   }

   /**
    * @return a message from the failure that caused the state, or null if no failure occured
    */
   public String getErrorMessage()
   {
      return errorMessage;
   }

   /**
    * @return the source folder resource id for this list
    */
   public ResourceId getFolderResourceId()
   {
      return folderResourceId;
   }

   /**
    * @return the account id for the source folder for this list
    */
   public String getAccountId()
   {
      return folderResourceId.serverAccountId;
   }

   public OrderByParam getSort()
   {
      return sort;
   }

   public void setSort(OrderByParam sort)
   {
      // Null-safe comparison; only an actual change triggers a full reload from offset 0.
      if (!ObjectUtils.equals(this.sort, sort))
      {
         this.sort = sort;
         refresh();
      }
   }
   
   /**
    * Get the number of items to retrieve per request
    */
   public int getPageSize()
   {
      return pageSize;
   }

   /**
    * Set the max number of items to retrieve per request
    */
   public void setPageSize(int pageSize)
   {
      this.pageSize = pageSize;
   }

   /**
    * Get the time when the items were retrieved for refresh or ttl purpose
    * @return 0 if never
    */
   public long getTimeRetrievedMillis()
   {
      return timeRetrievedMillis;
   }

   /**
    * Check if all items were fetched for the list
    */
   public boolean isFetchDone()
   {
      return endOfFetch;
   }
   
   protected void setFetchDone(boolean done)
   {
      endOfFetch = done;
   }

   public RequestContext getRequestContext()
   {
      return requestContext;
   }

   public void setRequestContext(RequestContext requestContext)
   {
      // A new request context drops loaded ids and cancels a running task; nothing is refetched
      // until ensureItemAvailable or refresh is called.
      if (!ObjectUtils.equals(this.requestContext, requestContext))
      {
         this.requestContext = requestContext;
         clear(false);
      }
   }

   /**
    * Get the loaded folder. This is useful if caller uses folder aliases and need to know the
    * internal folder resource id.
    *
    * @return the loaded folder, or one built from the folder resource id if nothing was loaded yet
    */
   public Folder getParentFolder()
   {
      // The fallback folder is rebuilt on every call and not stored.
      return (parentFolder != null) ? parentFolder : new Folder(folderResourceId.serverAccountId, folderResourceId.id, ContentApplication.appCtx().isCloud());
   }

   /**
    * Returns true only when the item at position is loaded and still live in the cache. Otherwise
    * the list may be trimmed and a fetch started, and false is returned; callers find out the item
    * has arrived through the data set observers.
    */
   public boolean ensureItemAvailable(int position)
   {
      if (position < resourceIds.size())
      {
         ItemCache.Entry cacheItem = getItemCache().get(resourceIds.get(position));
         // A missing or deleted cache entry means the ids from this point on can no longer be
         // relied on.
         if (cacheItem == null || cacheItem.getItem() == null || cacheItem.isDeleted())
         {
            //invalidate list right before the item that couldn't be found
            int newSize = position;
            resourceIds = new ArrayList<ResourceId>(resourceIds.subList(0, newSize));
            endOfFetch = false;
         }
         else
         {
            return true;
         }
      }

      // need to go over the network to list folder and cache items
      if (!endOfFetch && taskInProgress == null)
      {
         int offset = resourceIds.size();
         // Fetches from the current end up to the last index of the page holding position.
         // Example: pageSize 20, position 25, 20 ids loaded gives limit 20*2 - 1 - 20 + 1 = 20,
         // covering indices 20..39.
         int limit = pageSize * (position / pageSize + 1) - 1 - offset + 1;
         getItemsAsynchronously(offset, limit);
      }
      return false;
   }

   protected void getItemsAsynchronously(int offset, int limit)
   {
      // Offline, no task is started; the list is emptied and marked fully fetched, so
      // ensureItemAvailable makes no further requests until a refresh.
      if (ConnectivityUtils.isNetworkConnected(appContext))
      {
         setState(State.CONNECTED);
         // Assigned before execution because onGetItemsReturn reads offset and limit back from
         // this field.
         taskInProgress = createTask(offset, limit);
         taskInProgress.executeConcurrent();
      }
      else
      {
         setState(State.NO_NETWORK, getContext().getString(R.string.no_connection_no_internet));
         clear(true);
         notifyDataSetInvalidated();
      }
   }

   /**
    * Task factory, meant to be overriden by sub classes
    */
   protected GetListItemsTask createTask(int offset, int limit)
   {
      // The task takes the request context current at creation; a later setRequestContext cancels
      // it through clear.
      GetListItemsTask task = new GetListItemsTask(this, offset, limit);
      task.setRequestContext(requestContext);
      return task;
   }

   /**
    * Callback when a list of items is returned by the server
    * <p>
    * This method is protected for overriding in sub classes, you may want to call
    * {@link #notifyDataSetChanged()} at the end of the callback.
    * </p>
    */
   protected void onGetItemsReturn(ItemList result)
   {
      // Paging values are read before the task reference is dropped below.
      int offset = taskInProgress.getOffset();
      int limit = taskInProgress.getLimit();
      // A result for offset 0 is a full reload: old ids are discarded and the retrieval time is
      // stamped only here.
      if (offset == 0)
      {
         clear(false);
         timeRetrievedMillis = System.currentTimeMillis();
      }
      taskInProgress = null;
      List<Item> items = result.getItems();
      // A page that is exactly full leaves fetching open; the next request then returns fewer than
      // limit and closes it.
      if (items.size() < limit)
      {
         // we fetched less items than the tank can hold. This means, we got it all.
         endOfFetch = true;
      }

      addAll(items);
      parentFolder = result.getParentFolder();

      // Without this entry, invalidating the real folder id would miss a list opened by path.
      if (IdMapper.isPathId(folderResourceId.id))
      {
         // map the loaded folder's id back to the path-based id of this list
         lookupPathBasedId.put(parentFolder.getResourceId(), folderResourceId);
      }

      notifyDataSetChanged();
   }

   /**
    * Callback when request to get items from server failed
    * <p>
    * This method is protected for overriding in sub classes, you may want to call
    * {@link #notifyDataSetInvalidated()} at the end of the callback.
    * </p>
    */
   protected void onGetItemsError(SyncFailure error)
   {
      // A credentials error survives a following ServerNotInitializedException so reconfiguration
      // is still asked for. Connectivity failures set LOCAL without a message. Every branch
      // empties the list and stops further fetching until refresh.
      String errorMsg = error.errorMsgText;
      boolean serverNotInitialized = error.cause instanceof ServerNotInitializedException;
      if (serverNotInitialized && getState() == State.CREDENTIALS_ERROR)
      {
         // keep the credentials error state
      }
      else if (SyncFailure.isConnectivityIssue(error.cause))
      {
         setState(State.LOCAL);
      }
      else if (error.cause instanceof UnauthorizedException)
      {
         setState(State.CREDENTIALS_ERROR, errorMsg);
      }
      else
      {
         setState(State.ERROR, errorMsg);
      }
      clear(true);
      notifyDataSetInvalidated();
   }

   public void refresh()
   {
      refresh(false);
   }

   /**
    * Refresh the current list
    * @param reuseCached true to keep the current items if a task is running or they have not expired yet
    */
   public void refresh(boolean reuseCached)
   {
      if (reuseCached)
      {
         if (taskInProgress != null)
         {
            // already in progress, don't start another task
            return;
         }

         // Within expiry only the state is updated and the current items are kept. A cleared list
         // has time 0, so it always falls through to a new fetch.
         if (System.currentTimeMillis() - timeRetrievedMillis < expiry)
         {
            if (ConnectivityUtils.isNetworkConnected(appContext))
            {
               setState(State.CONNECTED);
            }
            else
            {
               setState(State.NO_NETWORK, getContext().getString(R.string.no_connection_no_internet));
               clear(true);
               notifyDataSetInvalidated();
            }
            // not expired for refresh
            return;
         }
      }

      // A forced refresh replaces any running task instead of waiting for it.
      if (taskInProgress != null)
      {
         taskInProgress.cancel(true);
         taskInProgress = null;
      }
      // Reloads at least as many items as are already shown, in one request. Example: pageSize 20
      // with 45 loaded gives limit 45.
      int limit = Math.max(pageSize, resourceIds.size());
      getItemsAsynchronously(0, limit);
   }

   /**
    * Register a data set observer, that is usually associated with a data set adapter.
    * The adapter is then responsible to refresh its view data in turn.
    *
    * @see {@link Adapter}
    */
   public void registerDataSetObserver(DataSetObserver observer)
   {
      // Every registration moves the manager to the in-use pool, taking it out of the inactive
      // cache.
      dataSetObservable.registerObserver(observer);
      setItemListManagerInUse(this, true);
   }

   /**
    * Remove a data set observer
    */
   public void unregisterDataSetObserver(DataSetObserver observer)
   {
      dataSetObservable.unregisterObserver(observer);
      // Only when the last observer leaves is the manager moved to the inactive cache.
      if (dataSetObservable.size() == 0)
      {
         setItemListManagerInUse(this, false);
      }
   }

   /**
    * Invoke this in a method to notify a registered data set observer that data has
    * possibly changed.
    */
   public void notifyDataSetChanged()
   {
      dataSetObservable.notifyChanged();
   }

   /**
    * Invoke this in a method to notify a registered data set observer that data has
    * become unavailable.
    */
   public void notifyDataSetInvalidated()
   {
      dataSetObservable.notifyInvalidated();
   }

   /**
    * Clear the list
    */
   public void clear()
   {
      // Notifies a change, not an invalidation, and leaves fetching open.
      clear(false);
      notifyDataSetChanged();
   }

   /**
    * Passing true stops ensureItemAvailable from starting fetches; any running task is cancelled.
    */
   public void clear(boolean endOfFetch)
   {
      resourceIds.clear();
      this.endOfFetch = endOfFetch;
      timeRetrievedMillis = 0;
      if (taskInProgress != null)
      {
         taskInProgress.cancel(true);
         taskInProgress = null;
      }
   }

   public Item get(int position)
   {
      // position must be below size(). Null is returned when the cached item is gone or marked
      // deleted.
      ResourceId itemId = resourceIds.get(position);
      ItemCache.Entry cacheItem = getItemCache().get(itemId);
      if (cacheItem == null)
      {
         return null;
      }
      if (cacheItem.isDeleted())
      {
         return null;
      }

      return cacheItem.getItem();
   }

   /**
    * Get the number of items in this list
    */
   public int size()
   {
      return resourceIds.size();
   }

   private void addAll(Collection<? extends Item> items)
   {
      ItemCache itemCache = getItemCache();
      for (Item item : items)
      {
         // Items go into the shared cache; the list keeps only their ids, in server order, without
         // filtering duplicates.
         itemCache.put(item);
         resourceIds.add(item.getResourceId());
      }
   }

   private static ItemListManager getInUseItemListManager(ResourceId resourceId)
   {
      return itemListManagersInUse.get(resourceId);
   }

   private static ItemListManager getInactiveItemListManager(ResourceId resourceId)
   {
      return itemListManagersInactive.get(resourceId);
   }

   /**
    * Get an existing item list manager from the manager pool, or null if no list manager can't be found for this id
    */
   public static ItemListManager getItemListManager(ResourceId resourceId)
   {
      ItemListManager manager = getInUseItemListManager(resourceId);
      // The null check guards the LruCache lookup, which rejects null keys; the HashMap lookup
      // accepts them.
      if (manager == null && resourceId != null)
      {
         manager = getInactiveItemListManager(resourceId);
      }
      return manager;
   }

   /**
    * Mark the list manager as being used (inUse) or no-longer used. A manager
    * no-longer needed is moved to the inactive pool.
    * @param value pass true to mark as being used
    */
   private static void setItemListManagerInUse(ItemListManager itemListManager, boolean value)
   {
      if (value)
      {
         // Remove before put keeps a manager in exactly one pool.
         itemListManagersInactive.remove(itemListManager.getFolderResourceId());
         itemListManagersInUse.put(itemListManager.getFolderResourceId(), itemListManager);
      }
      else
      {
         itemListManagersInUse.remove(itemListManager.getFolderResourceId());
         // Adding here may evict the least recently used inactive manager once more than
         // CACHE_CAPACITY are held.
         itemListManagersInactive.put(itemListManager.getFolderResourceId(), itemListManager);
      }
   }

   /**
    * Invalidate an item list. An in-use list is refreshed, an inactive one is dropped
    * from the inactive pool.
    */
   public static void invalidateItemList(ResourceId itemListId)
   {
      // An in-use list reloads in full. An inactive one is dropped, so the next getItemListManager
      // for this id returns null.
      ItemListManager listManager = getInUseItemListManager(itemListId);
      if (listManager != null)
      {
         listManager.refresh();
      }
      else
      {
         itemListManagersInactive.remove(itemListId);
      }
   }

   public static void invalidateAllItemLists()
   {
      // In-use managers are emptied and notified but stay registered; inactive ones are discarded.
      Iterator<ItemListManager> iterator = itemListManagersInUse.values().iterator();
      while (iterator.hasNext())
      {
         ItemListManager manager = iterator.next();
         manager.clear();
      }
      itemListManagersInactive.evictAll();
   }

   public static void release()
   {
      invalidateAllItemLists();
      itemListManagersInUse.clear();
   }

   /**
    * Invalidate item lists on the specified item, i.e. lists of its parent folder.
    *
    * @see {@link #invalidateItemLists(List)}
    */
   public static void invalidateItemList(Item item)
   {
      if (item != null && item.getParentId() != null)
      {
         invalidateItemLists(Collections.singletonList(item));
      }
   }

   /**
    * Invalidate item lists on a list of items, i.e. the lists of the parent folders of the items
    * in the input list, including path-based ids and aliases of those folders. In-use lists are
    * refreshed, inactive lists are dropped.
    *
    * Sometimes items spread over several folders, in that case each involved folder is notified of changes to their lists.
    */
   public static void invalidateItemLists(List<? extends Item> items)
   {
      // Null or empty input invalidates nothing, not even the special folders.
      if (items == null || items.size() == 0)
      {
         return;
      }

      boolean isFavoriteInvolved = false;
      boolean isDirectShareInvolved = false;
      // Special folders below are invalidated only for the first item's account.
      String accountId = items.get(0).getServerAccountId();
      // A set, so a folder shared by several items is refreshed once.
      Set<ResourceId> resourceIds = new HashSet<ResourceId>(items.size());
      for (Item item : items)
      {
         // Counted before the parent check, so a favorite without a parent still triggers the
         // favorites refresh.
         isFavoriteInvolved |= item.isFavorite();
         if (item.getParentResourceId() == null)
         {
            continue;
         }

         if (item.getItemStatus() != null)
         {
            isDirectShareInvolved |= item.getItemStatus().isDirectShare();
         }

         // Also reaches a list that opened this folder by path.
         ResourceId resId = lookupPathBasedId.get(item.getParentResourceId());
         if (resId != null)
         {
            resourceIds.add(resId);
         }

         resourceIds.add(item.getParentResourceId());
      }

      for (ResourceId resId : resourceIds)
      {
         invalidateItemList(resId);

         // There could be user-defined alias for certain folders,
         // we want to invalidate the ItemListManager for those aliases as well.
         for (String alias : SyncClientManager.getClient(resId.serverAccountId).getItemsService().reverseLookupFolderAliases(resId.id))
         {
            ResourceId aliasResId = new ResourceId(resId.serverAccountId, alias);

            invalidateItemList(aliasResId);
         }
      }

      if (isDirectShareInvolved)
      {
         // reload cloudHome when direct shares are involved
         invalidateItemList(new ResourceId(accountId, "@cloudHome"));
         invalidateItemList(new ResourceId(accountId, "@sharedWithMe"));
      }

      if (isFavoriteInvolved)
      {
         // Invalidated the favorites folder
         invalidateItemList(new ResourceId(accountId, "athena-favorites-folder-id"));
      }
   }

   /**
    * Implement the logic that returns a list on the desired folder (e.g. home or folder browse)
    */
   protected abstract ItemList executeGetItemsRequest(FolderBrowseRequest request)
      throws SyncException;

   /**
    * Handles events published on the global otto bus
    */
   private static final class BusEventHandler
   {
      @Subscribe
      public void onItemFavorited(ItemFavoritedEvent e)
      {
         // The event must carry at least one item; its first item supplies the account.
         String accountId = e.items.get(0).getServerAccountId();
         invalidateItemList(new ResourceId(accountId, "athena-favorites-folder-id"));
      }

      @Subscribe
      public void onItemCreated(ItemCreatedEvent e)
      {
         invalidateItemList(e.item);
      }

      @Subscribe
      public void onItemDeleted(ItemsDeletedEvent e)
      {
         // The event must carry at least one item. Trash is invalidated as well as the items'
         // parent folders.
         String accountId = e.items.get(0).getServerAccountId();

         // trash folder list needs refresh since new items are deleted
         invalidateItemList(new ResourceId(accountId, "@trash"));
         invalidateItemLists(e.items);
      }

      @Subscribe
      public void onItemsCopied(ItemsCopiedEvent e)
      {
         // target folder needs refresh
         invalidateItemList(e.targetFolderId);
      }

      @Subscribe
      public void onItemsMoved(ItemsMovedEvent e)
      {
         // target folder needs refresh
         invalidateItemList(e.targetFolderId);

         // Both the target folder and every source parent folder change on a move.
         invalidateItemLists(e.sourceItems);
      }


      @Subscribe
      public void onItemsUpdatedEvent(ItemsUpdatedEvent e)
      {
         String accountId = e.items.get(0).getServerAccountId();

         // Update actions other than those below invalidate nothing here.
         if (e.action == ItemsUpdatedEvent.UpdateActionEnum.CHECKED_OUT || e.action == ItemsUpdatedEvent.UpdateActionEnum.CANCEL_CHECKOUT)
         {
            // checked out folder needs refresh
            invalidateItemList(new ResourceId(accountId, "@checkedOutItemsMine"));
            invalidateItemList(new ResourceId(accountId, "@checkedOutItemsAll"));
         }
         else if (e.action == ItemsUpdatedEvent.UpdateActionEnum.WORKFLOW_REJECTED)
         {
            // workflow user folders need refresh
            invalidateItemList(new ResourceId(accountId, "@workflowUser"));
         }
         else if (e.action == ItemsUpdatedEvent.UpdateActionEnum.WORKFLOW_APPROVED)
         {
            invalidateItemList(new ResourceId(accountId, "@workflowUser"));
            invalidateItemList(new ResourceId(accountId, "@workflowAll"));
         }
      }

      @Subscribe
      public void onSignout(SignoutEvent e)
      {
         // Signing out drops every pooled manager and clears the in-use ones.
         release();
      }
   }
}
