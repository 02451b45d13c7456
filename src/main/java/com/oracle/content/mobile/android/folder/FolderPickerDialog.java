/*
 * Lets the user browse down a folder tree and pick a destination folder, either as a plain choice
 * or as the target of a copy or move. The static factories pack a FolderSelectorImpl stack, a
 * button label, an extra payload and a metadata flag into the fragment arguments, and onCreate
 * reads them back. onCreateView builds the list, breadcrumbs and create-folder button. Tapping a
 * folder pushes it onto the selector stack and tapping a breadcrumb pops back to it, and both go
 * through onSelectorStateChanged, which swaps the FolderItemListManager and refreshes the views.
 * The positive button passes the listed folder to the activity or to ItemActions, then dismisses.
 */
package com.oracle.content.mobile.android.folder;

import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.ListDialogFragment;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.image.ItemIcons;
import com.oracle.content.mobile.android.item.FolderItemListManager;
import com.oracle.content.mobile.android.item.ItemActions;
import com.oracle.content.mobile.android.item.ItemCache;
import com.oracle.content.mobile.android.item.ItemListAdapter;
import com.oracle.content.mobile.android.item.ItemListManager;
import com.oracle.content.mobile.android.item.async.CopyMoveData;
import com.oracle.mobile.android.ui.BoilerplateView;
import com.oracle.mobile.android.ui.BreadcrumbControl;
import com.oracle.mobile.android.ui.CheatSheetLongClickListener;

import java.io.Serializable;
import java.util.List;
import java.util.Stack;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang.Validate;

public final class FolderPickerDialog extends ListDialogFragment implements BreadcrumbControl.OnNavigateListener {
	/**
	 * Bundle keys that createInstanceInternal writes and onCreate reads, so the dialog's setup
	 * lives in the fragment arguments rather than in constructor parameters.
	 */
	private static final String PARAMS_FOLDER_SELECTOR = "FOLDER_SELECTOR";
	private static final String POSITIVE_BUTTON_TEXT = "POSITIVE_BUTTON_TEXT";
	private static final String EXTRA = "EXTRA";
	private static final String CHECK_PROMPT_METADATA = "CHECK_PROMPT_METADATA";

	public interface Callback {
		/**
		 * Receives the chosen folder, the extra payload given at creation (a CopyMoveData for copy
		 * or move, null otherwise) and the request context.
		 */
		void onFolderSelected(FolderPickerDialog dialog, FolderSelector folderSelector, Serializable extra, RequestContext requestContext);
	}

	/**
	 * Extends Serializable so that a selector can be stored in the fragment arguments Bundle.
	 */
	public interface FolderSelector extends Serializable {
		public ResourceId getSelectedFolderId();

		public String getSelectedFolderName();

		public int getSelectedFolderIcon();

		public boolean isSelectedFolderWritable();
	}

	/**
	 * Lists the folder on top of the selector stack; setItemListManager replaces it on every
	 * navigation.
	 */
	private FolderItemListManager itemListManager;
	private ImageButton createFolderButton;
	private BreadcrumbControl breadcrumbs;
	private FolderSelectorImpl selector;
	private Serializable arg;
	private ItemListAdapter listAdapter;
	/**
	 * Read from the arguments; it stays false in cloud mode because the key is never written there
	 * and getBoolean then returns false.
	 */
	private boolean checkPromptForMetadata;
	/**
	 * Handed to newly created list managers, the create-folder dialog and the callback; it is null
	 * unless setRequestContext was called.
	 */
	private RequestContext requestContext;

	/**
	 * Uses the generic select-folder label and no extra payload, and asks for the metadata-prompt
	 * check.
	 */
	public static FolderPickerDialog createInstance(FolderSelector invoker) {
		return createInstanceInternal(invoker, R.string.button_select_folder, null, true);
	}

	private static FolderPickerDialog createInstanceInternal(FolderSelector invoker, int buttonTextId, Serializable arg, boolean checkPromptForMetadata) {
		// onCreate casts the selector back to the private implementation, so callers must pass one
		// obtained from createTopLevelFolderSelector or from this dialog's callback.
		Validate.isTrue(invoker instanceof FolderSelectorImpl, "Selector must be obtained from dialog");
		FolderPickerDialog dialog = new FolderPickerDialog();
		Bundle params = new Bundle();
		params.putSerializable(PARAMS_FOLDER_SELECTOR, invoker);
		params.putInt(POSITIVE_BUTTON_TEXT, buttonTextId);
		params.putSerializable(EXTRA, arg);
		// In cloud mode the flag is left out, so onCreate reads false and the metadata condition
		// never applies.
		if (!ContentApplication.appCtx().isCloud()) {
			params.putBoolean(CHECK_PROMPT_METADATA, checkPromptForMetadata);
		}
		dialog.setArguments(params);
		return dialog;
	}

	/**
	 * Picks the starting folder: inside a public link it is the linked folder itself, otherwise
	 * the account's top-level folder. Copy and move never apply the metadata condition.
	 */
	public static void showCopyMoveDialog(FragmentActivity activity, List<Item> items, RequestContext requestContext, boolean isCopy) {
		Validate.notEmpty(items);
		FolderSelector selector;
		CopyMoveData arg = new CopyMoveData(items, isCopy);
		// With a public link, browsing starts at the linked item, which must be cached, not
		// deleted and a folder. A file or a missing entry shows a toast and no dialog opens.
		if (requestContext != null && requestContext.publicLinkId != null) {
			ItemCache.Entry entry = ItemCache.instance().get(requestContext.resourceId);
			if (entry != null && entry.getItem() != null && !entry.isDeleted()) {
				if (entry.getItem().isFile()) {
					Toast.makeText(activity, R.string.folder_picker_error_public_link_file, Toast.LENGTH_LONG).show();
					return;
				}
				// The linked folder's stack entry is marked writable without checking its
				// capability.
				selector = new FolderSelectorImpl((Folder) entry.getItem(), true);
			} else {
				Toast.makeText(activity, R.string.folder_picker_error_public_link_item_not_found, Toast.LENGTH_LONG).show();
				return;
			}
		} else {
			// Only the first item decides the account and cloud flag of the starting folder.
			Item item = items.get(0);
			selector = createTopLevelFolderSelector(activity, item.getServerAccountId(), item.isCloud());
		}
		FolderPickerDialog dialog = createInstanceInternal(selector,
				isCopy ? R.string.button_select_copy_here : R.string.button_select_move_here, arg, false);
		dialog.setRequestContext(requestContext);
		dialog.show(activity.getSupportFragmentManager(), getDialogTag());
	}

	/**
	 * Builds a root Folder whose id, display name and writability all come from app resources
	 * rather than from the server.
	 */
	public static FolderSelector createTopLevelFolderSelector(Context ctx, String accountId, boolean isCloud) {
		String folderId = ctx.getResources().getString(R.string.upload_top_folder);
		Folder folder = new Folder(accountId, folderId, isCloud);
		folder.setName(ctx.getString(R.string.upload_initial_to_folder_name));
		boolean isFolderWritable = ctx.getResources().getBoolean(R.bool.upload_top_folder_writable);
		return new FolderSelectorImpl(folder, isFolderWritable);
	}
	
	public FolderPickerDialog() {
	}

	public void setRequestContext(RequestContext requestContext) {
		this.requestContext = requestContext;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle params = getArguments();
		this.selector = (FolderSelectorImpl) params.getSerializable(PARAMS_FOLDER_SELECTOR);
		// The label id chosen by the factory: select folder, copy here or move here.
		int positiveButtonId = params.getInt(POSITIVE_BUTTON_TEXT);
		this.arg = params.getSerializable(EXTRA);
		this.checkPromptForMetadata = params.getBoolean(CHECK_PROMPT_METADATA);

		setTitle(R.string.select_folder_title);
		setPositiveButton(positiveButtonId);
		setNegativeButton(R.string.button_cancel);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.folder_select_dialog, container);

		// Create folder button
		ViewStub actionsStub = (ViewStub) v.findViewById(R.id.dialog_title_actions);
		actionsStub.setLayoutResource(R.layout.folder_select_dialog_actions);
		actionsStub.inflate();
		
		createFolderButton = (ImageButton) v.findViewById(R.id.athena_id_action_create_folder);
		createFolderButton.setOnLongClickListener(CheatSheetLongClickListener.INSTANCE);
		createFolderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCreateFolder();
			}
		});

		breadcrumbs = (BreadcrumbControl) v.findViewById(R.id.breadcrumb_layout);
		breadcrumbs.setOnNavigateListener(this);

		// The list manager must exist before the adapter that is built on it. listAdapter is still
		// null here, so setItemListManager leaves it alone.
		setItemListManager(selector.peek().folderResourceId);
		listAdapter = new FolderPickerListAdapter(getActivity(), itemListManager);
		setListAdapter(listAdapter);

		// The empty view shows the adapter's no-items, no-network or unreachable-server texts that
		// are set below.
		BoilerplateView boilerPlateView = (BoilerplateView) v.findViewById(android.R.id.empty);
		boilerPlateView.setData(listAdapter);

		listAdapter.setNoItemsImage(R.drawable.watermark_folder);
		listAdapter.setNoItemsString(getString(R.string.no_items_in_folder));
		listAdapter.setNoNetworkString(getString(R.string.unable_to_browse_folder_no_connection, getString(R.string.no_connection_no_internet)));
		listAdapter.setServerUnreachableString(getString(R.string.unable_to_browse_folder_no_connection, getString(R.string.no_connection_server_unavailable)));

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// update views
		onSelectorStateChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// on list item click => push sub folder to selector
		Item itemAtPosition = (Item) l.getItemAtPosition(position);
		// File rows are disabled by FolderPickerListAdapter.isEnabled, and this check also guards
		// the cast.
		if (itemAtPosition.isFolder()) {
			loadFolderItems((Folder) itemAtPosition);
		}
	}

	/**
	 * Keeps the current manager when it already lists the given folder. Otherwise it takes a
	 * shared one from the ItemListManager registry and refreshes it, or creates a new one. Only a
	 * newly created manager gets this dialog's request context. Once the adapter exists, it is
	 * pointed at the result.
	 */
	public void setItemListManager(ResourceId folderResourceId) {
		// check if manager already exists, return if yes
		if (itemListManager != null && itemListManager.getFolderResourceId().equals(folderResourceId)) {
			// already set, reuse
			return;
		} else {
			// try to fetch from listmanager
			itemListManager = (FolderItemListManager) ItemListManager.getItemListManager(folderResourceId);
			if (itemListManager == null) {
				// create new list manager
				itemListManager = new FolderItemListManager(getActivity(), folderResourceId);
				itemListManager.setRequestContext(requestContext);
			} else {
				// if available update the manager
				itemListManager.refresh(true);
			}
		}
		if (listAdapter != null) {
			listAdapter.setItemListManager(itemListManager);
		}
	}

	private void loadFolderItems(Folder folder) {
		// The folder's own WRITE capability becomes the writable flag of its stack entry.
		selector.push(folder, folder.getCapability(CapabilityEnum.WRITE));
		onSelectorStateChanged();
	}

	@Override
	public void onNavigateAncestor(int index) {
		// index is the tapped breadcrumb's position counted from the root. With 4 entries and
		// index 1, two pops leave the root and its child, with the child on top.
		while (selector.size() > index + 1) {
			selector.pop();
		}
		onSelectorStateChanged();
	}

	/**
	 * Runs after every stack change: the list manager follows the top entry, the list is redrawn
	 * and the breadcrumbs are rebuilt.
	 */
	private void onSelectorStateChanged() {
		setItemListManager(selector.peek().folderResourceId);

		// list may not have been created yet
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}

		breadcrumbs.setBreadcrumbData(selector);
	}

	public void onSelectCurrentFolder() {
		// The result is built from the folder the list manager is showing, and its writability is
		// recomputed without the metadata condition instead of being taken from the stack entry.
		Folder folder = itemListManager.getParentFolder();
		// create a sub selector with the current folder on top as
		// selected folder
		FolderSelectorImpl result = new FolderSelectorImpl(folder, canAddContentToBrowsedFolder(false));
		getCallback().onFolderSelected(this, result, arg, requestContext);
		dismiss();
	}

	private Callback getCallback() {
		// An activity that implements Callback takes precedence; otherwise the app-wide
		// ItemActions handler receives the selection.
		FragmentActivity activity = getActivity();
		if (activity instanceof Callback) {
			return (Callback) activity;
		} else {
			return ItemActions.itemActions();
		}
	}

	private void onCreateFolder() {
		// The new folder is created inside the folder on top of the stack.
		CreateFolderDialogFragment.showNewFolderDialog(getActivity(), selector.peek().folderResourceId, requestContext);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The positive button is handled here and does not reach the base class; every other
		// button goes to super.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			onSelectCurrentFolder();
			return;
		}
		super.onClick(dialog, which);
	}

	/**
	 * Recomputes the button states whenever the listed data change, because writability depends on
	 * the parent folder the list manager reports.
	 */
	private final DataSetObserver itemListObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			updateActionsVisibility();
		}

		@Override
		public void onInvalidated() {
			updateActionsVisibility();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		updateActionsVisibility();
		// Registered only while resumed and removed in onPause, so a paused dialog gets no
		// updates.
		adapter.registerDataSetObserver(itemListObserver);
	}

	@Override
	public void onPause() {
		super.onPause();
		adapter.unregisterDataSetObserver(itemListObserver);
	}

	private void updateActionsVisibility() {
		// The create-folder button ignores the metadata condition, while the positive button
		// applies it when the dialog was created with the flag set.
		createFolderButton.setVisibility(canAddContentToBrowsedFolder(false) ? View.VISIBLE : View.GONE);
		getDialogLayout().setPositiveButtonEnabled(canAddContentToBrowsedFolder(true));
	}

	private boolean canAddContentToBrowsedFolder(boolean checkPromptForMetadata) {
		String folderId = itemListManager.getFolderResourceId().id;
		boolean isCloudHome = "@cloudHome".equals(folderId);
		boolean isLibrary = "@enterpriseLibs".equals(folderId)
				|| "@systemLibs".equals(folderId)
				|| "@libs".equals(folderId);

		Folder parentFolder = itemListManager.getParentFolder();
		boolean parentFolderWritable = parentFolder != null && parentFolder.getCapability(CapabilityEnum.WRITE);

		boolean result = !isLibrary && (isCloudHome || parentFolderWritable);

		// The metadata condition passes for cloud home or for a folder that does not prompt for
		// metadata; a null parent fails it.
		boolean promptForMetadata = isCloudHome || (parentFolder != null && !parentFolder.isPromptForMetadata());

		// Applies only when both the argument and the field are true. Copy and move store false in
		// the field, so for them only writability counts.
		if (checkPromptForMetadata && this.checkPromptForMetadata) {
			result = result && promptForMetadata;
		}

		return result;
	}

public static String getDialogTag() { return "folder.select.dialog"; }
	/**
	 * Makes only folder rows tappable and turns off the details button and action mode.
	 */
	private static class FolderPickerListAdapter extends ItemListAdapter {

		public FolderPickerListAdapter(Context context, ItemListManager itemListManager) {
			super(context, itemListManager, null, true);
		}

		@Override
		public boolean isEnabled(int position) {
			Item item = getItem(position);
			return null != item && item.isFolder();
		}

		@Override
		public boolean showDetailsButton() {
			return false;
		}

		@Override
		public boolean supportsActionMode() {
			return false;
		}

	}

	/**
	 * Holds the visited folders, from the starting folder at index 0 up to the one being listed on
	 * top. It serves both as breadcrumb data and as the selection returned to callers, and every
	 * selector getter reads the top entry.
	 */
	private static class FolderSelectorImpl implements FolderSelector, BreadcrumbControl.BreadcrumbData<FolderData> {
		private static final long serialVersionUID = 1L;

		final Stack<FolderData> selectionStack = new Stack<FolderData>();

		FolderSelectorImpl(Folder initialFolderSelected, boolean selectedFolderWritable) {
			selectionStack.push(new FolderData(initialFolderSelected, selectedFolderWritable));
		}

		@Override
		public ResourceId getSelectedFolderId() {
			return selectionStack.peek().folderResourceId;
		}

		@Override
		public String getSelectedFolderName() {
			return selectionStack.peek().folderName;
		}

		@Override
		public int getSelectedFolderIcon() {
			return selectionStack.peek().folderIcon;
		}

		@Override
		public boolean isSelectedFolderWritable() {
			return selectionStack.peek().writable;
		}

		public FolderData peek() {
			return selectionStack.peek();
		}

		public FolderData pop() {
			return selectionStack.pop();
		}

		@Override
		public int size() {
			return selectionStack.size();
		}

		public FolderData push(Folder folder, boolean directoryWritable) {
			FolderData data = new FolderData(folder, directoryWritable);
			selectionStack.push(data);
			return data;
		}

		@Override
		public String getLabelAt(int index) {
			return getItemAt(index).folderName;
		}

		@Override
		public int getRootIcon() {
			return 0;
		}

		@Override
		public FolderData getItemAt(int index) {
			return selectionStack.get(index);
		}
	}

	/**
	 * Keeps only the id, name, icon and writability that the picker displays and returns, so the
	 * stack can be serialized without holding Folder objects.
	 */
	private static class FolderData implements Serializable {
		private static final long serialVersionUID = 1L;

		final int folderIcon;
		final ResourceId folderResourceId;
		final String folderName;
		final boolean writable;

		FolderData(Folder folder, boolean writable) {
			this.folderResourceId = folder.getResolvedResourceId();
			this.folderName = folder.getName();
			this.folderIcon = ItemIcons.instance().getSmallFolderIcon(folder);
			this.writable = writable;
		}
	}

}
