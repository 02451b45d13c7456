/*
 * Shows the children of one folder named by the launching intent's data URI, plus a breadcrumb
 * trail of that folder's ancestors. onCreate reads the account, folder id and request context from
 * the intent, and takes the folder from the item cache or the list manager. It takes ancestor
 * paths from the intent or the folder, or starts an async fetch whose result comes back over the
 * event bus to onFolderPathsRetrieved. While resumed, an observer on the list manager feeds the
 * parent folder into setFolder, which refreshes paths, subtitle, empty-list texts and menu.
 * Breadcrumb and folder taps start new activities that carry a copy of the path list.
 */
package com.oracle.content.mobile.android.folder;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ActionUri;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.application.IntentGenerator;
import com.oracle.content.mobile.android.image.ItemIcons;
import com.oracle.content.mobile.android.item.FolderItemListManager;
import com.oracle.content.mobile.android.item.FolderPathsRetrievedEvent;
import com.oracle.content.mobile.android.item.ItemCache;
import com.oracle.content.mobile.android.item.ItemListAdapter;
import com.oracle.content.mobile.android.item.ItemListManager;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.ui.BreadcrumbControl;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.rest.OrderByParam;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public final class FolderChildrenFragment extends ChildItemsFragment implements BreadcrumbControl.OnNavigateListener {

  private static final Logger LOG = LogUtil.getLogger(FolderChildrenFragment.class);

  private BreadcrumbControl breadcrumbs = null;

  protected ResourceId folderResourceId;

  protected Folder folder;
  
  /**
   * Ancestor folders shown in the breadcrumb; when setFolderPaths updates the UI, the current
   * folder is appended as the last entry. It is cleared and refilled in place, so it is never
   * null.
   */
  private final ArrayList<Folder> folderPaths = new ArrayList<>();

  /**
   * Implements the listener that watches for folder changes within the
   * current folder to update us.
   */
  private final DataSetObserver itemListObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      // Runs on list changes and once directly from onResume; a null parent is skipped, so
      // setFolder is never given null.
      final Folder parent = getItemListManager().getParentFolder();
      if (parent != null)
        setFolder(parent);
    }

    @Override
    public void onInvalidated() {
      /* no-op */
    }
  };

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // requestContext is set before anything calls getItemListManager, because that getter hands it
    // to the manager it first creates.
    final Intent i = getActivity().getIntent();
    final Bundle argmts = i.getExtras();
    final Uri uri = i.getData();
    // A missing data URI fails here with a Validate exception instead of later.
    Validate.notNull(uri);
    final ActionUri actionUri = new ActionUri(uri);
    setAccountId(actionUri.accountId);
    folderResourceId = new ResourceId(getAccountId(), actionUri.id);
    requestContext = (RequestContext) argmts.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");

    super.onCreate(savedInstanceState);
    // Registering with the bus lets onFolderPathsRetrieved receive async path results.
    scopedBus.register(this);
    
    ArrayList<Folder> extraPaths = null;
    // A missing or unreadable extra leaves extraPaths null, which isPathsComplete treats as
    // incomplete.
    try {
      extraPaths = (ArrayList<Folder>)  argmts.getSerializable("oracle.wcc.intent.extra.FOLDER_PATH");
    } catch (Exception x) {
      // ignore it
    }

    ItemCache.Entry entry = ItemCache.instance().get(folderResourceId);
    if (entry != null) {
      Item item = entry.getItem();
      // A cached entry that is deleted, has no item or is not a folder shows a toast and finishes
      // the activity; the return skips path setup.
      if (entry.isDeleted() || item == null || !item.isFolder()) {
        Toast.makeText(getActivity(), R.string.browse_error_folder_not_found,  Toast.LENGTH_LONG).show();
        LOG.log(Level.INFO, "Folder {0} was deleted", folderResourceId);

        getActivity().finish();
        return;
      }
      folder = (Folder) entry.getItem();
    }
    // With no cache entry, falls back to the manager's parent folder, which may also be null.
    if (folder == null)
      folder = getItemListManager().getParentFolder();
    // If the intent has the paths and they are complete use it.
    // Otherwise if we have a folder and the folder knows its paths use that.
    List<Folder> fullFolderPaths;
    if (isPathsComplete(extraPaths))
      fullFolderPaths = extraPaths;
    else if (folder != null && folder.getFolderPaths() != null)
      fullFolderPaths = folder.getFolderPaths();
    else
      fullFolderPaths = null;
    // Without any path source, only cloud clients fetch paths; otherwise the breadcrumb stays
    // empty.
    if (fullFolderPaths != null)
      setFolderPaths(fullFolderPaths, true);
    else if (SyncClientManager.isInitialized(getAccountId()) && SyncClientManager.getClient(getAccountId()).isCloud())
      ItemCache.instance().getItemFolderPathsAsync(folderResourceId, requestContext);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.folder_list, container, false);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    breadcrumbs = (BreadcrumbControl) view.findViewById(R.id.breadcrumb_layout);
    breadcrumbs.setOnNavigateListener(this);
    updateBreadcrumb();
  }

  /**
   * Link the item request context with the fragment.
   */
  @Override
  public ItemListManager getItemListManager() {
    // While the field is null, the superclass getter is called and its result, cast to
    // FolderItemListManager, gets this fragment's request context; the field is then returned, so
    // that getter must fill it.
    if (itemListManager == null)
      ((FolderItemListManager) super.getItemListManager()).setRequestContext(requestContext);
    return itemListManager;
  }

  /**
   * Paths count as complete only with a known folder that is the cloud home, is owned by the user,
   * or whose parent id matches a path entry. Example: parent id P with paths [A, P] gives true,
   * [A, B] gives false.
   */
  private boolean isPathsComplete(ArrayList<Folder> paths) {
    if (paths == null || paths.isEmpty() || folder == null)
      return false;
    if (folderResourceId.equals(new ResourceId(getAccountId(), "@cloudHome")) || folder.getItemStatus() != null && folder.getItemStatus().isOwnedByMe())
      return true;
    String parentId = folder.getParentId();
    for (Folder path : paths)
      if (path.getId().equals(parentId))
        return true;
    return false;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Calling onChanged first syncs the folder with the manager's current parent before later
    // changes are observed.
    itemListObserver.onChanged();
    ItemListManager itemManager = getItemListManager();
    itemManager.registerDataSetObserver(itemListObserver);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Mirrors the registration in onResume, so no callbacks arrive while paused.
    getItemListManager().unregisterDataSetObserver(itemListObserver);
  }

  /**
   * The folder has changed, from above, update the UI and information from it.
   */
  private void setFolder(final Folder f) {
    folder = f;
    // Paths the folder knows replace the list; a cloud folder without paths triggers a fetch only
    // while none are held, so repeated changes do not repeat the request.
    final List<Folder> fullFolderPaths = f.getFolderPaths();
    if (fullFolderPaths != null)
      setFolderPaths(fullFolderPaths, true);
    else if (f.isCloud() && folderPaths.size() == 0)
      ItemCache.instance().getItemFolderPathsAsync(f.getResourceId(), requestContext);
    getSupportActionBar().setSubtitle(folder.getName());

    ItemListAdapter adapter = getListAdapter();
    adapter.setNoItemsImage(ItemIcons.instance().getBoilerplateImage(folder));
    // The empty-list text depends on whether the user may create a folder or file here.
    adapter.setNoItemsString(BoilerplateStrings.instance().getNoItemsString(folder, canCreateFolder() || canCreateFile()));
    adapter.setNoNetworkString(BoilerplateStrings.instance().getNoNetworkString(folder));
    adapter.setServerUnreachableString(BoilerplateStrings.instance().getServerUnavailableString(folder));

    // Create permissions depend on the new folder, so the options menu is rebuilt.
    invalidateOptionsMenu();
  }

  @Subscribe
  public void onFolderPathsRetrieved(FolderPathsRetrievedEvent event) {
    // Fetched paths are stored without appending the current folder.
    boolean updateBreadcrumbsUI = false;
    setFolderPaths(event.fullFolderPaths, updateBreadcrumbsUI);
  }

  private void setFolderPaths(final List<Folder> fullFolderPaths, boolean updateBreadcrumbsUI) {
    folderPaths.clear();
    folderPaths.addAll(fullFolderPaths);
    if (updateBreadcrumbsUI) {
      folderPaths.add(folder); // Add the current folder for breadcrumb UI.
    }
    updateBreadcrumb();
  }
  
  private void updateBreadcrumb() {
    // breadcrumbs is null until onViewCreated, which calls this again so paths set earlier in
    // onCreate still appear.
    if (breadcrumbs != null && folderPaths != null) {
      breadcrumbs.setBreadcrumbData(new FolderBreadcrumbData(folderPaths));
    }
  }

  @Override
  protected ResourceId getParentResourceId() {
    return folderResourceId;
  }

  @Override
  protected boolean canCreateFolder() {
    return folder != null && folder.getCapability(CapabilityEnum.WRITE);
  }
  
  @Override
  protected boolean canCreateFile() {
    // Files additionally require that the folder does not prompt for metadata.
    return canCreateFolder() && !folder.isPromptForMetadata();
  }
  
  @Override
  protected Folder getCreateTargetFolder() {
    return this.folder;
  }

  @Override
  protected void showFolderFromList(Folder folder) {
    // A copy is passed so the next screen gets a snapshot independent of this list.
    ArrayList<Folder> paths = new ArrayList<Folder>(this.folderPaths);
    Intent intent = ContentApplication.appCtx().getIntentGenerator().buildFolderChildrenIntent(getActivity(), folder, paths, requestContext);
    this.startActivity(intent);
  }

  /**
   * Navigate to the requested breadcrumb item
   *
   * @param position - Breadcrumb element positioned clicked on.
   */
  @Override
  public void onNavigateAncestor(int position) {
    Intent intent = null;
    // Position 0 goes to the startup screen unless there are no paths. Other positions open the
    // folder at that index with the preceding entries as its path: with [Root, A, B, Current],
    // tapping 2 opens B with [Root, A].
    if (position == 0) {
      if (folderPaths.size() == 0)
        return;
      intent = IntentGenerator.buildDefaultStartupIntent(ContentApplication.appCtx(), false);
    }
    else if (canNavigateBreadcrumbs(folderPaths)) {
      final IntentGenerator intentFactory = ContentApplication.appCtx().getIntentGenerator();
      ArrayList<Folder> paths = new ArrayList<Folder>(folderPaths.subList(0, position));
      Folder targetFolder = this.folderPaths.get(position);
      intent = intentFactory.buildFolderChildrenIntent(getActivity(), targetFolder, paths, requestContext);
    }
    // A null intent means navigation was not allowed, so nothing happens.
    if (intent != null)
      startActivity(intent);
  }

  private boolean canNavigateBreadcrumbs(List<Folder> pathAncestors) {
    // Navigation needs a non-empty list whose last entry has a non-blank id.
    return !pathAncestors.isEmpty() && StringUtils.stripToNull(folderPaths.get(folderPaths.size() - 1).getId()) != null;
  }

  @Override
  protected void initSortFields(List<OrderByParam> sortParams, List<String> legalSortFieldNames) {
    // Query folders use search sort fields when those initialize; otherwise the default fields
    // apply.
    if (folder != null && folder.isQueryFolder() && SyncClientManager.initSearchSortFields(getResources(), sortParams, legalSortFieldNames))
      return;
    super.initSortFields(sortParams, legalSortFieldNames);
  }
  
}
