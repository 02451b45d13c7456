/*
 * Shows a paged preview of one file, or one revision of it, named by the launching intent's URI,
 * with a page counter, a thumbnail strip and an animated heads-up display (HUD). onCreate parses
 * the URI, builds the views and adds a PreviewRequest fragment under a tag. onResume asks
 * ItemCache for metadata. EventHandler, registered on the inherited scopedBus, receives the
 * matching item or revision, restarts the preview request and updates the subtitle, version banner
 * and menu. A second bus, previewEvents, is shared with the pager and thumbnail adapters. It
 * carries page selection, annotation visibility and PreviewRequestEvent updates, and follows the
 * activity's pause and resume.
 */
package com.oracle.content.mobile.android.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AthenaActivity;
import com.oracle.content.mobile.android.application.ActionUri;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.application.IntentGenerator;
import com.oracle.content.mobile.android.coachmark.ActionBarItemTarget;
import com.oracle.content.mobile.android.coachmark.CenterTarget;
import com.oracle.content.mobile.android.coachmark.CenterTarget.TextToImagePositioningEnum;
import com.oracle.content.mobile.android.coachmark.CoachMarkManager;
import com.oracle.content.mobile.android.coachmark.CoachMarkSupportCallback;
import com.oracle.content.mobile.android.coachmark.Target;
import com.oracle.content.mobile.android.coachmark.ViewTarget;
import com.oracle.content.mobile.android.item.ItemActions;
import com.oracle.content.mobile.android.item.ItemCache;
import com.oracle.content.mobile.android.item.ItemsDeletedCallback;
import com.oracle.content.mobile.android.item.ItemsRetrievedCallback;
import com.oracle.content.mobile.android.item.RevisionRetrievedEvent;
import com.oracle.content.mobile.android.item.async.ItemFavoritedEvent;
import com.oracle.content.mobile.android.item.async.ItemNewVersionCreatedEvent;
import com.oracle.content.mobile.android.item.async.ItemsMovedEvent;
import com.oracle.content.mobile.android.item.async.ItemsUpdatedEvent;
import com.oracle.content.mobile.android.item.async.ItemsUpdatedOnServerEvent;
import com.oracle.content.mobile.android.item.async.UpdateOverlayEvent;
import com.oracle.mobile.android.async.ScopedBus;
import com.oracle.mobile.android.ui.dialog.AlertDialog;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Shows a preview.
 */
public final class PreviewActivity extends AthenaActivity implements CoachMarkSupportCallback {
    /**
     * Bundle keys that onSaveInstanceState writes and onRestoreInstanceState reads: the HUD
     * visibility and the zero-based current page.
     */
    private static final String HUD_VISIBLE = "hud_visible";
    private static final String CURRENT_PAGE = "current_page";

    /**
     * Activity-local event bus, separate from the inherited scopedBus. The activity and both
     * adapters register on it, and it is paused in onPause and resumed in onResume.
     */
    protected final ScopedBus previewEvents = new ScopedBus(new Bus());

    /**
     * Taken from the launching intent's extra, or null when the extra is absent. It is passed to
     * cache lookups, preview request restarts, item actions and the intents built here.
     */
    protected RequestContext requestContext;

    /**
     * Revision from the URI; stripToNull turns a blank value into null. Null means the current
     * version is previewed, which selects revision type 1 in refreshMetadata and skips the
     * revision branches elsewhere.
     */
    private String fileRevisionId = null;
    private ResourceId fileResourceId;
    /**
     * Assigned only in updateMetadata. Until the first metadata arrives it is null, so the options
     * menu stays empty and previewingCurrentVersion returns false.
     */
    private File file;
    /**
     * Set from PreviewRequestEvent and clamped to at least 1 there; it stays 0 until the first
     * event. The go-to-page dialog uses it as the upper bound.
     */
    private int pageCount = 0;

    private TextView pageNumberTextView = null;
    private TextView maxPagesWarning = null;
    private View pagePickerLayout = null;
    private View animatingView;
    private View previewToolbar;

    private PreviewViewPagerAdapter previewPagerAdapter;
    private ThumbnailsAdapter thumbnailsAdapter;

    private PreviewViewPager previewPager;
    private RecyclerView thumbnailsView;

    private TextView versionBanner;

    /**
     * Zero-based page index; every display of it adds 1.
     */
    private int currentPageNumber;
    /**
     * Gates both annotation menu items in onCreateOptionsMenu; while false, neither the
     * add-annotation item nor the visibility switch is shown.
     */
    private boolean isPreviewAvailableForAnnotations = false;
    /**
     * Toggled by the switch menu item. Changes are posted on previewEvents, and produceUpdate
     * hands the current value to each new subscriber.
     */
    private boolean displayAnnotations = true;

    private CoachMarkManager coachMarkManager;

    /**
     * Posts the selection event for every settled page, then stops early when the page already
     * equals currentPageNumber. For example, gotoPage(4) sets currentPageNumber to 4 before
     * calling setCurrentItem(4), so the resulting onPageSelected(4) posts the event but does not
     * update the thumbnails and counter a second time.
     */
    private final OnPageChangeListener onPageChangeListener = new SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int newPageNumber) {
            previewEvents.post(new PreviewSelectPageEvent(newPageNumber));
            if (newPageNumber == currentPageNumber) {
                return;
            }

            currentPageNumber = newPageNumber;
            thumbnailsAdapter.setSelectedPage(currentPageNumber);
            thumbnailsView.scrollToPosition(currentPageNumber);
            updatePageCountTextView();
        }
    };

    /**
     * Opens a go-to-page dialog; the input field's hint includes the current pageCount.
     */
    private final OnClickListener pageCountClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.builder(PreviewActivity.this).setTitle(R.string.go_to_page)
                    .setCustomView(R.layout.file_preview_goto, new AlertDialog.OnViewCreatedListener() {
                        @Override
                        public void onViewCreated(View newView) {
                            EditText goToPage = (EditText) newView.findViewById(R.id.file_preview_goto_field);
                            goToPage.setHint(getString(R.string.page_number_hint, pageCount));
                        }
                    }).setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final AlertDialog dialog2 = (AlertDialog)dialog;
                            final EditText goToPage = (EditText) dialog2.findViewById(R.id.file_preview_goto_field);
                            try {
                                // Input is one-based and accepted only in 1..pageCount, then
                                // converted to zero-based. With pageCount 10, entering "3" calls
                                // gotoPage(2), while "0", "11" or non-numeric text is ignored and
                                // the dialog simply closes.
                                int goToPageNumber = Integer.parseInt(goToPage.getText().toString());
                                if (goToPageNumber > 0 && goToPageNumber <= pageCount) {
                                    gotoPage(goToPageNumber - 1);
                                }
                            } catch (NumberFormatException nfe) {
                                // do nothing
                            }
                        }
                    }).show();
        }
    };

    /**
     * Hides the HUD.
     */
    private final Runnable closeHudRunnable = new Runnable() {
        @Override
        public void run() {
            // The check means a delayed run after the user has already hidden the HUD does not
            // start a second hide animation.
            if (hudController.isShowing()) {
                hudController.hide();
            }
        }
    };

    /**
     * Created in the constructor, but its controller reads views that are assigned only in
     * onCreate, so show, hide and isShowing must not run before onCreate.
     */
    private final HUDController hudController;

    /**
     * Construct a new instance.
     */
    public PreviewActivity() {
        super(false);

        hudController = new ICSHUDController();

        // EventHandler is registered in the constructor. Its handlers read fileResourceId and the
        // views, which exist only after onCreate has run.
        scopedBus.register(new EventHandler());
    }

    /**
     * Gets the preview request. See {@link PreviewRequest} for more information.
     * @return the preview request
     */
    PreviewRequest getPreviewRequest() {
        // Returns the fragment that onCreate adds under the tag "PreviewRequest", or null before
        // it is added. The cast requires any fragment under that tag to be a PreviewRequestImpl.
        return (PreviewRequestImpl) getSupportFragmentManager().findFragmentByTag(
                "PreviewRequest");
    }

    /**
     * Gets the file to preview.
     * @return the file to preview
     */
    public File getFile() {
        return file;
    }

    /**
     * Gets the ID of the file to preview.
     * @return the ID of the file to preview
     */
    public ResourceId getFileResourceId() {
        return fileResourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start listening for preview bus events
        previewEvents.register(this);

        Uri uri = getIntent().getData();
        // Validate.notNull throws IllegalArgumentException when the intent has no data URI, so the
        // activity cannot start without one.
        Validate.notNull(uri);

        // Parse out intent data from uri
        final ActionUri parsedUri = new ActionUri(uri);
        this.setAccountId(parsedUri.accountId);
        this.fileResourceId = new ResourceId(getAccountId(), parsedUri.id);
        this.fileRevisionId = StringUtils.stripToNull(parsedUri.revisionId);
        // Key of the serializable extra that carries the request context.
        this.requestContext = (RequestContext) getIntent().getSerializableExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT");

        setContentView(R.layout.file_preview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.preview_toolbar);
        setSupportActionBar(toolbar);

        animatingView = findViewById(R.id.preview_top_animating_view);
        previewToolbar = findViewById(R.id.preview_toolbar);

        final ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        // The page counter is the action bar's custom view; tapping it opens the go-to-page
        // dialog.
        actionBar.setCustomView(R.layout.file_preview_page_count);
        pageNumberTextView = (TextView) actionBar.getCustomView();
        pageNumberTextView.setOnClickListener(pageCountClickListener);
        actionBar.setDisplayShowCustomEnabled(true);

        // On recreation the fragment manager restores the fragment under this tag, so a new
        // request is added only when none exists and the running one survives configuration
        // changes.
        if (getPreviewRequest() == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(new PreviewRequestImpl(), "PreviewRequest").commit();
        }

        // The activity was registered on previewEvents before this call, so its @Produce method
        // already exists when initializeViews registers the adapters. Otto then delivers the
        // current annotation visibility to them on registration.
        initializeViews();

        // The HUD hides itself automatically only on a fresh start when
        // CoachMarkManager.showCoachMarks returns false for the preference key. Otherwise
        // onCoachMarksDismissed schedules the same hide later.
        if (savedInstanceState == null
                && !CoachMarkManager.showCoachMarks(this, "pref_key_show_preview_coach_mark_toggle")) {

            // Hides the HUD 3000 ms after creation by posting to the page picker view.
            pagePickerLayout.postDelayed(closeHudRunnable, 3000);
        }
    }

    /**
     * Wires the pager and thumbnail strip to their adapters. It registers both adapters on
     * previewEvents last, so they receive page selection and annotation events.
     */
    protected void initializeViews (){
        pagePickerLayout = findViewById(R.id.picker_layout);
        versionBanner = (TextView) findViewById(R.id.revision_banner);

        previewPager = (PreviewViewPager) findViewById(R.id.pager);
        previewPagerAdapter = new PreviewViewPagerAdapter(this);
        previewPager.setAdapter(previewPagerAdapter);
        previewPager.setPageTransformer(true, new DepthPageTransformer());
        previewPager.setOnPageChangeListener(onPageChangeListener);
		// currentPageNumber is still 0 here on every creation; a saved page is applied later by
		// onRestoreInstanceState through gotoPage.
		previewPager.setCurrentItem(currentPageNumber);

        // And the thumbnail view
        thumbnailsView = (RecyclerView) findViewById(R.id.preview_thumbnails);
        // The strip is a horizontal LinearLayoutManager list whose selection and scroll position
        // follow currentPageNumber.
        thumbnailsView.setHasFixedSize(true);
        
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        thumbnailsView.setLayoutManager(llm);
        thumbnailsAdapter = new ThumbnailsAdapter(this);
        thumbnailsView.setAdapter(thumbnailsAdapter);
        

        // Stays hidden until onRequestUpdated sees the configured maximum page count.
        maxPagesWarning = (TextView) findViewById(R.id.preview_max_pages_reached);

        previewEvents.register(previewPagerAdapter);
        previewEvents.register(thumbnailsAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the zero-based page that onRestoreInstanceState passes back to gotoPage.
        outState.putInt(CURRENT_PAGE, this.currentPageNumber);
        // Visibility is read from the controller, which tracks it through animatingView.
        outState.putBoolean(HUD_VISIBLE, hudController.isShowing());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // The -1 default together with Math.max sends a missing key to page 0; a stored page goes
        // through gotoPage, which moves the pager, thumbnails and counter together.
        gotoPage(Math.max(savedInstanceState.getInt(CURRENT_PAGE, -1), 0));

        // Only a saved false toggles the HUD. A missing key defaults to true and changes nothing.
        if (! savedInstanceState.getBoolean(HUD_VISIBLE, true)) {
            toggleHUD();
        }
    }

    /**
     * Produces events for the annotations visibility.
     * @return the annotations visibility event
     */
    @Produce
    public AnnotationsVisibilityUpdatedEvent produceUpdate() {
        // Otto calls this when a subscriber for the event registers, so a newly registered page
        // gets the current visibility without waiting for a toggle.
        return new AnnotationsVisibilityUpdatedEvent(displayAnnotations);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the preview bus while the activity is not in the foreground.
        this.previewEvents.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Metadata is requested on every resume, before the preview bus resumes.
        refreshMetadata();
        this.previewEvents.resume();
    }

    /**
     * Refresh the metadata of the current file.
     */
    private void refreshMetadata() {
        if ((file == null) || (!file.isExpired())) {
            // 1 requests the current version, 2 a specific revision
            int revisionType =
                    (fileRevisionId == null) ? 1 : 2;
            // For a specific revision, the resource id is converted with
            // ItemCache.toRevisionResourceId so the lookup targets that revision rather than the
            // file itself.
            ResourceId resourceId =  (revisionType == 1) ? fileResourceId
                    : ItemCache.toRevisionResourceId(fileResourceId, fileRevisionId);

            ItemCache.instance().getItemAsync(resourceId, revisionType, 7, requestContext);
        }
    }

    /**
     * Updates UI with a new supplied file.
     * @param item the file with new metadata
     */
    private void updateMetadata(Item item) {
        // The cast requires the item to be a File; any other Item type throws ClassCastException.
        this.file = (File) item;

        // Update the name display in the action bar (synced objects have an original name and then another name entry)
        String displayName = item.isCloud() ? file.getName() : file.getDocumentMetadata().getOriginalName();

        getSupportActionBar().setSubtitle(displayName);

        // set up banner if necessary
        if (previewingCurrentVersion()) {
            versionBanner.setVisibility(View.GONE);
        } else {
            versionBanner.setVisibility(View.VISIBLE);
            int stringId = (file.isCloud())?
                    R.string.version_preview_banner_text_cloud : R.string.version_preview_banner_text_wcc;
            versionBanner.setText(getString(stringId, file.getRevisionNumber(),
                    file.getLatestActiveRevisionId()));
            // Tapping the banner starts a preview built from the loaded file and finishes this
            // activity, so the new preview replaces this one rather than stacking on it.
            versionBanner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent previewIntent = IntentGenerator.buildPreviewIntent(PreviewActivity.this, file, requestContext);
                    startActivity(previewIntent);
                    finish();
                }
            });
        }

        // The menu is rebuilt because onCreateOptionsMenu depends on file, its capabilities and
        // whether it is the current revision.
        supportInvalidateOptionsMenu();
    }

    /**
     * Handle the PreviewRequestEvent.
     * <p>
     * @param event the PreviewRequestEvent that is published on the bus when a request is updated.
     */
    @Subscribe
    public void onRequestUpdated(PreviewRequestEvent event) {

        event.previewRequest.getStatus();
        // A reported count of 0 is shown as 1 page, so the counter never reads "1/0".
        int numPages = Math.max(1, event.previewRequest.getCurrentPageCount());

        // The counter and warning are updated only when the count changes, so repeated status
        // events with the same count do nothing.
        if (numPages != this.pageCount) {
            this.pageCount = numPages;
            updatePageCountTextView();

            // The warning appears when the count equals the preview_max_pages resource integer.
            // Its text depends on whether the loaded file allows DOWNLOAD, and file being null
            // counts as not allowed.
            if (numPages == getResources().getInteger(R.integer.preview_max_pages)) {
                maxPagesWarning.setText((file != null) && file.getCapability(CapabilityEnum.DOWNLOAD) ?
                        R.string.document_preview_max_pages :
                            R.string.document_preview_max_pages_previewer);
                maxPagesWarning.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Updates the page count text view.
     */
    private void updatePageCountTextView() {
        // With currentPageNumber 2 and pageCount 10, this builds "<b>3</b>/10", and Html.fromHtml
        // renders the current page in bold.
        String pageCountText = String.format("<b>%d</b>/%d", currentPageNumber + 1, pageCount);
        pageNumberTextView.setText(Html.fromHtml(pageCountText));

        // Screen readers get the same one-based numbers through the content description instead of
        // the HTML text.
        String screenReaderText = getString(R.string.screen_reader_current_page,
                currentPageNumber + 1, pageCount);

        pageNumberTextView.setContentDescription(screenReaderText);
    }

    private boolean previewingCurrentVersion() {
        // False while metadata has not arrived.
        return file != null && file.isCurrentRevision();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Until metadata arrives, the menu stays empty but is still displayed; updateMetadata
        // invalidates it, so it is rebuilt once file is set.
        if (file == null) {
            return true;
        }

        this.getMenuInflater().inflate(R.menu.preview_menu, menu);

        ItemActions.prepareCommonActions(menu, this.file, ItemActions.canFavorite(this.file, requestContext),
                ItemActions.canDownload(this.file), canShareLink(), false);

        // The add-annotation item needs both annotations available and currently displayed; the
        // switch needs only availability.
        menu.findItem(R.id.action_add_annotation).setVisible(
                this.isPreviewAvailableForAnnotations && this.displayAnnotations);

        menu.findItem(R.id.action_annotations_switch).setVisible(this.isPreviewAvailableForAnnotations);
        if (isPreviewAvailableForAnnotations) {
            menu.findItem(R.id.action_annotations_switch).setChecked(this.displayAnnotations);
        }

        return true;
    }

    private boolean canShareLink() {
        // Link sharing requires ItemActions to allow it and the file to be its current revision.
        return ItemActions.canShareLink(file, requestContext) && previewingCurrentVersion();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_annotations_switch) {
            // The new value is the inverse of the item's checked state. After invalidation,
            // onCreateOptionsMenu writes it back with setChecked, so the item and the field stay
            // in step.
            displayAnnotations = ! item.isChecked();

            // Inform pages about hiding/unhiding annotation
            this.previewEvents.post(new AnnotationsVisibilityUpdatedEvent(this.displayAnnotations));

            // Refresh the options menu
            this.supportInvalidateOptionsMenu();

            return true;
        }

        // The id-based overload is tried first; super handles the item only when that overload
        // returns false.
        return onOptionsItemSelected(itemId) || super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches by menu id; the last branch hands any other id to ItemActions.handleActionOnItem
     * with the loaded file.
     */
    public boolean onOptionsItemSelected(int itemId) {
        // *** Share Link ***
        if (itemId == R.id.share_menu_action_share_link) {
            return ItemActions.handleShareLinkActionOnItem(this,null, this.file, requestContext);
        }
        else if (itemId == android.R.id.home) {
            // This is called when the Home (Up) button is pressed in the action bar.
            // Create a simple intent that starts the previous activity
            final Intent upIntent = ContentApplication.appCtx().getItemActions().getUpIntent(this, file, requestContext);
            IntentGenerator.doNavigateUp(this, upIntent);
            return true;
        }
        else if (itemId == R.id.athena_id_action_properties) {
            Intent i = ContentApplication.appCtx().getIntentGenerator().buildItemDetailIntent(this, file, requestContext);
            startActivity(i);
            return true;
        }
        else if ((fileRevisionId != null) && ((itemId == R.id.athena_id_action_open) || (itemId == R.id.athena_id_action_send))) {
            // for specific revisions, we build a dummy file for actions that operate on files (as opposed to folders)
            File dummyFile = new File(file.getServerAccountId(), file.getResolvedId(), file.isCloud());
            dummyFile.setRevisionId(fileRevisionId);
            dummyFile.setFormat(file.getFormat());
            dummyFile.setName(file.getName());
            return ItemActions.handleActionOnItem(this, dummyFile, itemId, null);
        }
        else if ((itemId == R.id.action_annotate_pushpin) || (itemId == R.id.action_annotate_rectangle)) {
            // Annotating starts on the fragment the adapter returns for the pager's current item,
            // and the HUD is then hidden so it does not cover the page.
            int currentPage = previewPager.getCurrentItem();
            PreviewPageFragment currentFragment = (PreviewPageFragment) previewPagerAdapter.instantiateItem(previewPager, currentPage);
            currentFragment.onStartAnnotating(itemId);

            // hide the HUD while annotating
            hudController.hide();

            return true;
        }
        else {
            return ItemActions.handleActionOnItem(this, file, itemId, requestContext);
        }
    }

    /**
     * Go to the specified page.
     * <p>
     * set the preview pager to the chosen page.
     * @param page page number (0-indexed)
     */
     void gotoPage(int page) {
        // No range check happens here. Callers pass zero-based values already bounded: the dialog
        // checks 1..pageCount and the restore path clamps at 0.
        currentPageNumber = page;
        thumbnailsAdapter.setSelectedPage(currentPageNumber);
        thumbnailsView.scrollToPosition(currentPageNumber);
        updatePageCountTextView();
        previewPager.setCurrentItem(currentPageNumber);
    }

    /**
     * Toggle the HUD.
     */
    void toggleHUD() {
        // Visibility is taken from the controller, which reads it from animatingView.
        if (hudController.isShowing()) {
            hudController.hide();
        } else {
            hudController.show();
        }
    }

    /*
     * Handles the item events from the activity's bus that concern the previewed file.
     */
    private final class EventHandler {

        /**
         * Each loop stops at the first item matching the previewed file; items for other files are
         * ignored.
         */
        @Subscribe
        public void onItemsRetrieved(ItemsRetrievedCallback event) {
            for (Item curItem : event.items) {
                if (curItem.isSame(fileResourceId)) {
                    File curFile = (File) curItem;
                    // A requested revision takes priority; otherwise the preview uses the revision
                    // the retrieved file reports.
                    String fileRevisionToFetch = (fileRevisionId != null) ? fileRevisionId
                            : curFile.getRevisionId();
                    // The preview request is restarted before the metadata is applied.
                    getPreviewRequest()
                            .restart(curFile.getResourceId(), fileRevisionToFetch, requestContext);

                    updateMetadata(curItem);
                    break; // this will break for...(items) loop
                }
            }

        }

        @Subscribe
        public void onRevisionRetrieved(RevisionRetrievedEvent event) {
            // If we're not previewing a specific revision, we shouldn't have received this call
            if (fileRevisionId == null) {
                return;
            }

            // if current item matches request, start preview request
            if (event.revision.isSame(fileResourceId) && fileRevisionId.equals(event.revision.getRevisionId())) {
                getPreviewRequest().restart(event.revision.getResourceId(), fileRevisionId, requestContext);
                updateMetadata(event.revision);
            }
        }

        @Subscribe
        public void onItemDeleted(ItemsDeletedCallback event) {
            // Deleting the previewed file closes the activity.
            for (Item curItem : event.items) {
                if (curItem.isSame(fileResourceId)) {
                    finish();
                    break;
                }
            }
        }

        @Subscribe
        public void onItemUpdated(ItemsUpdatedEvent event) {
            for (Item curItem : event.items) {
                if (event.items != null && curItem.isSame(fileResourceId)) {
                    updateMetadata(curItem);
                    break; // this will break for...(items) loop
                }
            }
        }

        @Subscribe
        public void onItemFavorited(ItemFavoritedEvent event){
            for (Item curItem : event.items) {
                if (curItem.isSame(fileResourceId)) {
                    // Only the favorite flag on the already loaded file is changed, then the menu
                    // is rebuilt to reflect it.
                    file.setFavorite(event.favorite);
                    supportInvalidateOptionsMenu();
                    break;
                }
            }
        }

        @Subscribe
        public void onItemNewVersionCreated(ItemNewVersionCreatedEvent event) {
            // A new version of the previewed file replaces the shown metadata; whether the banner
            // appears then depends on isCurrentRevision.
            if (event.item.isSame(fileResourceId)) {
                updateMetadata(event.item);
            }
        }

        @Subscribe
        public void onItemsUpdatedOnServer(ItemsUpdatedOnServerEvent event) {
            for (Item curItem : event.items) {
                if (curItem.isSame(fileResourceId)) {
                    PreviewActivity.this.updateMetadata(curItem);
                    break; // this will break for...(items) loop
                }
            }
        }

        @Subscribe
        public void onUpdateOverlayEvent(UpdateOverlayEvent event){
            for (Item curItem : event.items) {
                if (curItem.isSame(fileResourceId)) {
                    // Only the menu is rebuilt; the file's metadata is left unchanged.
                    supportInvalidateOptionsMenu();
                    break;
                }
            }
        }

        @Subscribe
        public void onItemsMoved(ItemsMovedEvent event) {
            // This loop has no break, so an item listed twice triggers two metadata requests.
            for (Item movedItem: event.sourceItems) {
                if (movedItem.isSame(fileResourceId)) {
                    refreshMetadata();
                }
            }
        }
    }

    /**
     * Interface for a HUD controller. The HUD controller controls the visibility
     * of the HUD. It can be used to show and hide the HUD.
     * <p>
     * The implementation is expected to do show/hide animation
     */
    private interface HUDController {
        /**
         * Hides the HUD.
         */
        public void hide();

        /**
         * Checks if the HUD is showing.
         * @return {@code true} if the HUD is showing.
         */
        public boolean isShowing();

        /**
         * Shows the HUD.
         */
        public void show();
    }

    /**
     * HUD controller implementation using property animators.
     */
    private final class ICSHUDController implements HUDController {
        /**
         * The current animator.
         */
        private Animator currentAnimator = null;

        /**
         * Construct a new instance.
         */
        public ICSHUDController() {
        }

        /**
         * Ends the current animator.
         */
        private void endCurrentAnimator() {
            // Animator.end() jumps to the final values and calls onAnimationEnd, so an unfinished
            // hide completes and sets the views GONE before the next animation starts.
            if (currentAnimator != null) {
                currentAnimator.end();
            }
            currentAnimator = null;
        }

        @Override
        public boolean isShowing() {
            // animatingView is the single source of visibility. During a hide animation it stays
            // VISIBLE until hideListener runs, so isShowing is true in mid-hide.
            return animatingView.getVisibility() == View.VISIBLE;
        }

        /**
         * Hides the views and resets their translation after the hide animation ends.
         */
        private final AnimatorListenerAdapter hideListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The views are set GONE and their translation is reset to 0 after the animation.
                // Alpha is left at 0, so the next show fades in from fully transparent.
                pagePickerLayout.setVisibility(View.GONE);
                pagePickerLayout.setTranslationY(0);

                animatingView.setVisibility(View.GONE);
                animatingView.setTranslationY(0);

                currentAnimator = null;
            }
        };

        @Override
        public void hide() {
            endCurrentAnimator();
            AnimatorSet animationSet = new AnimatorSet();
            // Over 250 ms, both views fade to alpha 0 together while the page picker slides down
            // and the top view slides up, each by its own height.
            animationSet.play(
                    ObjectAnimator.ofFloat(pagePickerLayout, "alpha", 0))
                    .with(ObjectAnimator.ofFloat(animatingView, "alpha", 0))
                    .with(ObjectAnimator.ofFloat(pagePickerLayout, "translationY", pagePickerLayout.getHeight()))
                    .with(ObjectAnimator.ofFloat(animatingView, "translationY", -animatingView.getHeight()));

            animationSet.addListener(hideListener);

            animationSet.setDuration(250);
            currentAnimator = animationSet;

            // The animator is kept in currentAnimator so a following show or hide can end it
            // first.
            currentAnimator.start();
        }

        /**
         * Clears the current animator when the show animation ends.
         */
        private final AnimatorListenerAdapter showListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field stops endCurrentAnimator from ending an animation that has
                // already finished.
                currentAnimator = null;
            }
        };

        @Override
        public void show() {
            // An unfinished hide is ended first, so its end listener cannot set the views GONE
            // after they are made visible here.
            endCurrentAnimator();

            // Each view is made visible and moved off screen by its own height before animating:
            // the picker below, the top view above.
            pagePickerLayout.setVisibility(View.VISIBLE);
            pagePickerLayout.setTranslationY(pagePickerLayout.getHeight());

            animatingView.setVisibility(View.VISIBLE);
            animatingView.setTranslationY(-animatingView.getHeight());

            AnimatorSet animationSet = new AnimatorSet();
            // Both views fade to alpha 1 and slide back to translation 0 together over 250 ms.
            animationSet.play(
                    ObjectAnimator.ofFloat(pagePickerLayout, "alpha", 1))
                    .with(ObjectAnimator.ofFloat(animatingView, "alpha", 1))
                    .with(ObjectAnimator.ofFloat(pagePickerLayout, "translationY", 0))
                    .with(ObjectAnimator.ofFloat(animatingView, "translationY", 0));

            animationSet.addListener(showListener);
            animationSet.setDuration(250);

            currentAnimator = animationSet;
            currentAnimator.start();
        }
    }

    /**
     * Events which should be sent on the bus when a user has selected a page.
     */
    public static final class PreviewSelectPageEvent {
        /**
         * The page number.
         * <p>
         * Note: page number start from 0
         */
        public final int selectedPage;

        /**
         * Construct a new instance.
         * @param selectedPage the page number
         */
        public PreviewSelectPageEvent(final int selectedPage) {
            // Zero-based page, as set by onPageSelected.
            this.selectedPage = selectedPage;
        }
    }

    @Override
    public void onCoachMarksDismissed() {
        // Coach marks hold off the automatic hide; once they are dismissed, the HUD hides after
        // 3000 ms.
        pagePickerLayout.postDelayed(closeHudRunnable, 3000);
    }

    @Override
    public Activity getCoachMarkActivity() {
        return this;
    }

    @Override
    public boolean createDrawerToggle() {
        // Returns false for this callback.
        return false;
    }
    
    public void showCoachMarks() 
    {
    	// A manager is created only when none exists and CoachMarkManager.showCoachMarks returns
    	// true for the preference key. When that check is false, the manager stays null and a
    	// later call checks again.
    	if (this.coachMarkManager == null) {

            boolean areCoachMarksOpen = CoachMarkManager.showCoachMarks(this , "pref_key_show_preview_coach_mark_toggle");
            if (areCoachMarksOpen) {
                List<Target> viewTargets = new ArrayList<Target>();
                // Two targets are shown: a centered zoom hint with text below its image, and a
                // pointer to the properties action in the preview toolbar, which has fallback
                // text.
                viewTargets.add(new CenterTarget(getString(R.string.coach_marks_file_preview_center),
                        TextToImagePositioningEnum.BOTTOM, R.drawable.coach_mark_zoom_in,3.0f));

                viewTargets.add(new ActionBarItemTarget(getString(R.string.coach_marks_file_preview_switch_to_properties),
                        this, previewToolbar, R.id.athena_id_action_properties, getString(R.string.coach_marks_file_preview_switch_to_properties_fallback),
                        ViewTarget.CoachMarkLocationEnum.BOTTOM_RIGHT_OF_VIEW));

                int navBarHeight = CoachMarkManager.calculateNavBarHeight(this);
                // The overlay is added to the window's decor view, and the navigation bar height
                // is passed along with the targets.
                this.coachMarkManager = new CoachMarkManager(this, CoachMarkManager.AddViewLocationEnum.ADD_TO_DECOR);

                this.coachMarkManager.addCoachMarkContainerView(true, viewTargets,navBarHeight,14,
                        "pref_key_show_preview_coach_mark_toggle");
                this.coachMarkManager.displayCoachMarks();
            }
        }
    }
}
