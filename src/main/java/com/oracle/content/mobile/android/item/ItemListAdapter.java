/*
 * Adapts an ItemListManager to a ListView. Positions below the manager's size hold items. While
 * fetching is not done, one pending row follows them. A final footer (FAB) row is added whenever
 * the count is non-zero, so size 5 with fetching still running gives 7 rows: items at 0–4, the
 * pending row at 5 and the footer at 6. getView resolves the last position first, then asks the
 * manager to make the item available, falling back to the pending row. Outside observers are
 * counted so that one forwarding observer sits on the manager only while at least one is
 * registered. The boilerplate getters map the manager's state to the image, text and button label
 * shown for an empty list.
 */
package com.oracle.content.mobile.android.item;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.image.ThumbnailDownloader;
import com.oracle.content.mobile.android.image.ThumbnailKey;
import com.oracle.content.mobile.android.image.ThumbnailSize;
import com.oracle.mobile.android.util.FileType;
import com.oracle.mobile.android.util.GraphicsUtil;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;

public class ItemListAdapter extends BaseAdapter implements IItemListAdapter {
    protected static final int VIEW_TYPE_FILE = 0;
    protected static final int VIEW_TYPE_FOLDER = 1;

    /**
     * Caches the title TextView of a header row in the row's tag, so repeated binds skip
     * findViewById.
     */
    public static class HeaderViewHolder {
        private TextView titlebarText = null;
        /**
         * Reuses the holder stored in the tag when present; otherwise the constructor builds one
         * and stores it. A tag of another type would fail the cast.
         */
        public static HeaderViewHolder from(final View baseView) {
            final Object tag = baseView.getTag();
            return tag == null ? new HeaderViewHolder(baseView) : (HeaderViewHolder) tag;
        }

        public HeaderViewHolder(final View baseView) {
            this.titlebarText = (TextView) baseView.findViewById(R.id.athena_text_titlebar);
            baseView.setTag(this);
        }

        public void setCountString(final String titleString) {
            this.titlebarText.setText(titleString);
        }

    }

    protected final LayoutInflater layoutInflater;
    protected final Context context;

    private ItemListManager itemListManager;
    private RequestContext requestContext;
    private boolean simplifiedView;
    /**
     * Number of observers registered on this adapter; while it is above zero, itemListObserver is
     * registered on the current manager.
     */
    private int             countObservers          = 0;
    /**
     * Single shared row returned for every position whose item is not yet available.
     */
    private View            pendingView;
    private View            fabView;
    private String          noItemsString;
    private String          noNetworkString;
    private String          serverUnreachableString;
    private ThumbnailDownloader thumbnailDownloader         = null;
    private View.OnClickListener detailsButtonClickListener   = null;
    private boolean              actionModeActive             = false;
    /**
     * Defaults to -1 until setNoItemsImage is called; returned for CONNECTED and unlisted states.
     */
    private int                  noItemsImage                 = -1;
    /**
     * -1 means no button label for the CONNECTED state.
     */
    private int                  boilerplateButtonTextId      = -1;

    /**
     * Creates an {@link ItemListAdapter}.
     *
     * @param context
     *            the {@link android.content.Context} to use
     * @param itemListManager
     *            instance of the linked {@link com.oracle.content.mobile.android.item.ItemListManager}
     * @param requestContext
     *            instance of the linked {@link oracle.webcenter.sync.client.RequestContext}
     */
    public ItemListAdapter(final Context context, final ItemListManager itemListManager, final RequestContext requestContext) {
        this( context, itemListManager, requestContext, false);
    }

    public ItemListAdapter(final Context context, final ItemListManager itemListManager, final RequestContext requestContext
            , final boolean simplifiedView) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.itemListManager = itemListManager;
        this.requestContext = requestContext;
        this.simplifiedView = simplifiedView;
        // The downloader exists only in full view, so every use of it must also check
        // simplifiedView, as getThumbnail does.
        if (!this.simplifiedView)
            this.thumbnailDownloader = ThumbnailDownloader.instanceOf(context, ThumbnailSize.Medium, R.drawable.file_image, GraphicsUtil.CropAndScaleMode.ASPECT_FILL);
    }
    /**
     * Returns the underlying {@link com.oracle.content.mobile.android.item.ItemListManager}.
     *
     * @return instance of the linked {@link com.oracle.content.mobile.android.item.ItemListManager}
     */
    public ItemListManager getItemListManager() {
        return this.itemListManager;
    }

    /**
     * Sets the underlying {@link com.oracle.content.mobile.android.item.ItemListManager}.
     *
     * @param itemListManager
     *            the new {@link com.oracle.content.mobile.android.item.ItemListManager}
     */
    public void setItemListManager(final ItemListManager itemListManager) {
        // Skipping an unchanged manager avoids a needless unregister, register and redraw.
        if (this.itemListManager == itemListManager)
            return;

        // Moves the forwarding observer from the old manager to the new one only while someone
        // observes this adapter, keeping countObservers and the manager registration in step.
        if (this.countObservers > 0 && this.itemListManager != null)
            this.itemListManager.unregisterDataSetObserver(this.itemListObserver);
        this.itemListManager = itemListManager;
        if (this.countObservers > 0 && this.itemListManager != null)
            this.itemListManager.registerDataSetObserver(this.itemListObserver);
        // Redraws even when no observer is registered, since size, items and state now come from a
        // different manager.
        notifyDataSetChanged();
    }

    /**
     * Returns the size of the underlying {@link com.oracle.content.mobile.android.item.ItemListManager}.
     */
    public int getSize() {
        return this.getItemListManager().size();
    }

    /**
     * Gets the click listener of the details button.
     *
     * @return the {@link android.view.View.OnClickListener}
     */
    public View.OnClickListener getDetailsButtonClickListener() {
        return this.detailsButtonClickListener;
    }

    /**
     * Sets the click listener of the details button.
     *
     * @param clickListener
     *            the new {@link android.view.View.OnClickListener}
     */
    public void setDetailsButtonClickListener(final View.OnClickListener clickListener) {
        this.detailsButtonClickListener = clickListener;
    }

    /**
     * Internal logic to determine if the details button should be shown.
     */
    public boolean showDetailsButton() {
        // The details button is hidden during action mode, and also when no listener was supplied.
        return !this.actionModeActive && this.detailsButtonClickListener != null;
    }

    public void onActionModeStateChanged(final boolean active) {
        // Redraws only on a real change, so rows can show or hide their details button.
        if (active != this.actionModeActive) {
            this.actionModeActive = active;
            notifyDataSetChanged();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#areAllItemsEnabled ()
     */
    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView consult isEnabled per position, which disables the
        // pending and footer rows.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(final int position) {
        // Only rows backed by an item are clickable; getItem yields null from the manager's size
        // upward.
        return this.getItem(position) != null;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#getCount()
     */
    @Override
    public int getCount() {
        int count = getSize();
        // One extra row for the pending indicator while the manager has more to fetch.
        if (!this.getItemListManager().isFetchDone()) {
            count++;
        }
        // The footer is added only when something else is shown: size 0 with fetching done gives 0
        // rows, while size 0 still fetching gives 2 (pending, then footer).
        if (count > 0) {
            // for FooterView / FAB view
            count++;
        }
        return count;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#getItem(int)
     */
    @Override
    public Item getItem(final int position) {
        // Pending and footer positions have no item and return null, which callers such as
        // isEnabled and click handlers rely on.
        if (position >= this.getSize())
            return null;
        return this.getItemListManager().get(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#getItemId(int)
     */
    @Override
    public final long getItemId(final int position) {
        // Ids are positions, so they are not stable across data changes.
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#getViewTypeCount ()
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(final int position) {
        // -1 is the framework's ignore type, so pending and footer rows are not handed back as
        // convertView for item rows.
        if( position >= this.getSize()) {
            // Footer
            return -1;
        }

        Item item = getItem(position);
        if (item != null) {
            // Files and folders get separate recycling pools because their bound rows differ.
            return item.isFile() ? VIEW_TYPE_FILE : VIEW_TYPE_FOLDER;
        }
        return -1;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // The last position is always the footer; this check must come first because that position
        // is at or past the manager's size.
        if( position == getCount() - 1) {
            // Footer
            return this.getFABView(parent);
        }

        // Asks the manager whether the item at this position is loaded; otherwise the shared
        // pending row is shown.
        if (this.getItemListManager().ensureItemAvailable(position)) {
            return this.getItemView(position, convertView, parent);
        }
        return this.getPendingView(parent);
    }

    protected View getItemView(final int position, View convertView, final ViewGroup parent) {
        final Item item = getItem(position);

        // A recycled convertView of the same view type is rebound instead of inflating a new row.
        if (convertView == null) {
            convertView = inflateView(parent);
        }
        IItemViewHolder viewHolder = getItemViewHolder(convertView);
        // Resets visibility, because a recycled row may have been hidden elsewhere.
        convertView.setVisibility(View.VISIBLE);
        Drawable thumbnail = null;
        // Only files get a thumbnail; folders pass null to the view holder.
        if( item.isFile() ) {
            File file = (File) item;
            thumbnail = getThumbnail(file, new ThumbnailKey(file));
        }
        viewHolder.setItem(this, item, thumbnail);
        return convertView;
    }

    protected View inflateView(final ViewGroup parent) {
        // Simplified and full rows use different layouts, and getItemViewHolder picks the matching
        // holder type.
        int viewLayoutId = this.simplifiedView ? R.layout.item_list_simplified_row : R.layout.item_list_row;
        return layoutInflater.inflate(viewLayoutId, parent, false);
    }

    protected IItemViewHolder getItemViewHolder(final View convertView) {
        if( this.simplifiedView)
            return ItemViewSimplifiedHolder.from(convertView);

        return ContentApplication.appCtx().getItemViewHolder(convertView);
    }

    private Drawable getThumbnail(final File file, final ThumbnailKey key) {
        final Resources resources = this.context.getResources();
        FileType fileType = FileType.getTypeForExtension(file.getExtension());
        Drawable fileTypeIcon = ContextCompat.getDrawable(context, fileType.getIcon());

        // A downloaded image is requested only for image files that have a server thumbnail and
        // are not in trash, and never in simplified view, where the downloader is null.
        boolean isImage = !this.simplifiedView && file.hasThumbnail() && !file.isInTrash() && fileType.equals(FileType.IMAGE);
        // The file-type icon is passed to the downloader as the drawable to use until the image is
        // available.
        return isImage ? this.thumbnailDownloader.getDrawable(resources, key, fileTypeIcon, requestContext) : fileTypeIcon;
    }

    protected View getPendingView(final ViewGroup parent) {
        // Inflated once and reused for every pending position, so only one pending row exists per
        // adapter.
        if (this.pendingView == null) {
            this.pendingView = this.layoutInflater.inflate(R.layout.item_list_pending_row, parent, false);
            this.pendingView.setVisibility(View.VISIBLE);
        }
        return this.pendingView;
    }

    protected View getFABView(final ViewGroup parent) {
        // Inflated once on first request and reused as the footer row.
        if (this.fabView == null) {
            this.fabView = this.layoutInflater.inflate(R.layout.item_list_fab_row, parent, false);
        }
        return this.fabView;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#registerDataSetObserver (android.database.DataSetObserver)
     */
    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        super.registerDataSetObserver(observer);

        // The first outside observer triggers registration of the forwarding observer on the
        // manager.
        if (this.countObservers == 0) {
            this.itemListManager.registerDataSetObserver(this.itemListObserver);
        }

        this.countObservers++;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#unregisterDataSetObserver(android.database.DataSetObserver)
     */
    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);

        this.countObservers--;
        // When the last outside observer leaves, the manager no longer holds a reference to this
        // adapter's observer.
        if (this.countObservers == 0) {
            this.itemListManager.unregisterDataSetObserver(this.itemListObserver);
        }
    }

    /**
     * {@link android.database.DataSetObserver} to delegate to this adapters {@link android.database.DataSetObserver}s.
     */
    private final DataSetObserver itemListObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            ItemListAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            ItemListAdapter.this.notifyDataSetInvalidated();
        }
    };

    /***
     * Get the image resource to show in the boilerplate area.
     */
    @Override
    public int getBoilerplateImage() {
        // Offline states show the offline watermark, error states the error watermark, and
        // anything else falls back to the configured no-items image.
        switch (this.getItemListManager().getState()) {
            case LOCAL:
            case NO_NETWORK:
                return R.drawable.watermark_offline;
            case ERROR:
            case CREDENTIALS_ERROR:
                return R.drawable.watermark_error;
            case CONNECTED:
                return this.noItemsImage;
        }
        return this.noItemsImage;
    }

    /***
     * Get the image resource to show in the boilerplate area when all items have loaded.
     */
    public int getNoItemsImage() {
        return this.noItemsImage;
    }

    /***
     * Set the image resource to show in the boilerplate area when all items have loaded.
     */
    public void setNoItemsImage( int imageResourceId) {
        this.noItemsImage = imageResourceId;
    }

    /***
     * Set the text resource ID to show in the boilerplate button for folders.
     */
    public void setBoilerplateButtonTextId(final int textResourceId) {
        this.boilerplateButtonTextId = textResourceId;
    }


    /***
     * Get the text to show in the boilerplate area when all items have loaded.
     *
     * @return String to show
     */
    public String getNoItemsString() {
        // The default text is resolved from resources on first use; setting null makes the next
        // call fall back to it again.
        if (this.noItemsString == null) {
            this.noItemsString = this.context.getString(R.string.no_more_items);
        }
        return this.noItemsString;
    }

    /***
     * Set the text to show in the boilerplate area when all items have loaded.
     */
    public void setNoItemsString(final String message) {
        this.noItemsString = message;
    }

    /***
     * Set the text resource ID to show in the boilerplate area when all items have loaded.
     */
    public void setNoItemsString(final int textResourceId) {
        // Resolves the resource immediately, so later getters return the plain string.
        this.noItemsString = this.context.getString(textResourceId);
    }

    public String getNoNetworkString() {
        if (this.noNetworkString == null) {
            this.noNetworkString = this.context.getString(R.string.no_connection_no_internet);
        }
        return this.noNetworkString;
    }

    public void setNoNetworkString(final String message) {
        this.noNetworkString = message;
    }

    public String getServerUnreachableString() {
        if (this.serverUnreachableString == null) {
            this.serverUnreachableString = this.context.getString(R.string.no_connection_server_unavailable);
        }
        return this.serverUnreachableString;
    }

    public void setServerUnreachableString(final String message) {
        this.serverUnreachableString = message;
    }

    /***
     * Get the text to show in the boilerplate area.
     *
     * @return String to show
     */
    @Override
    public String getBoilerplateText() {
        // Determine contents of the boilerplate, typically when there are no items in the list
        switch (this.getItemListManager().getState()) {
            // NO_NETWORK and LOCAL map to different messages: no internet versus server
            // unavailable.
            case NO_NETWORK:
                return getNoNetworkString();

            case LOCAL:
                return getServerUnreachableString();

            case ERROR:
            case CREDENTIALS_ERROR:
                // Error states show the message kept by the manager instead of a fixed string.
                return this.getItemListManager().getErrorMessage();

            case CONNECTED:
                return getNoItemsString();
        }
        return getNoItemsString();
    }

    public String getBoilerplateButtonText() {
        // Null means no button: NO_NETWORK, ERROR and any other state not listed keep this value.
        String result = null;

        // Determine the boilerplate button text, where it applies
        switch (this.getItemListManager().getState()) {
            case LOCAL:
                result = this.context.getString(R.string.button_boilerplate_retry_connecting_to_server);
                break;

            case CREDENTIALS_ERROR:
                result = this.context.getString(R.string.button_boilerplate_update_password);
                break;

            case CONNECTED:
                // In CONNECTED, a label appears only after setBoilerplateButtonTextId was given a
                // resource id; the default -1 leaves null.
                if (this.boilerplateButtonTextId > -1) {
                    result = this.context.getString(this.boilerplateButtonTextId);
                }
                break;

            default:
                break;
        }
        return result;
    }

    public boolean supportsActionMode() {
        return true;
    }

}
