/*
 * Plugs app-specific pieces into the shared ContentApplication framework. When the class loads it
 * registers the folder icon singleton. Each instance builds one task manager and one item cache
 * and returns the same objects from its getters. The other overrides describe the slide-out
 * navigation menu, return singleton item actions and an intent generator, show the privacy dialog,
 * and pick a details pager adapter by item kind. Resource IDs come both from this app's R class
 * and from com.oracle.content.mobile.R.
 */
package oracle.webcenter.content.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.oracle.content.mobile.android.AthenaActivity;
import com.oracle.content.mobile.android.SlideOutNavigationAdapterNavItems;
import com.oracle.content.mobile.android.SlideOutNavigationItem;
import com.oracle.content.mobile.android.application.AboutActivity;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.application.IntentGenerator;
import com.oracle.content.mobile.android.application.SettingsActivity;
import com.oracle.content.mobile.android.application.TaskManager;
import com.oracle.content.mobile.android.folder.FavoritesActivity;
import com.oracle.content.mobile.android.item.ItemCache;
import com.oracle.content.mobile.android.item.ItemDetailsPagerAdapter;
import com.oracle.content.mobile.android.search.SearchActivity;
import com.oracle.mobile.android.ui.dialog.AlertDialog;
import com.oracle.mobile.android.ui.dialog.DismissDialogListener;
import com.oracle.webcenter.content.android.R;

import java.util.Arrays;
import java.util.List;

import oracle.webcenter.content.android.file.ContentFileDetailsPagerAdapter;
import oracle.webcenter.content.android.folder.FolderDetailsPagerAdapter;
import oracle.webcenter.content.android.offline.DownloadsActivity;
import oracle.webcenter.sync.client.Hex;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;

/**
 * The Oracle WebCenter Content mobile application.
 */
public final class WebCenterContentApplication extends ContentApplication
{
   /**
    * The constructor creates this with the application itself, and getTaskManager returns it
    * unchanged.
    */
   private final WCCTaskManager taskManager;
   /**
    * There is one cache per application object, and getItemCache hands it out.
    */
   private final ItemCache itemCache = new ItemCache();

   /**
    * Construction assigns the final task manager field and then initializes the boilerplate
    * strings with this application. Icon registration happens separately, in the static block
    * below.
    */
   public WebCenterContentApplication()
   {
      super(false);
      taskManager = new WCCTaskManager(this);
      WCCBoilerplateStrings.init(this);
   }

   /**
    * This runs once when the class is loaded, before any constructor, so the icon singleton exists
    * before any application instance does.
    */
   static
   {
      WCCItemIcons.init();
   }

   @Override
   public SlideOutNavigationAdapterNavItems getNavigationAdapter(AthenaActivity activity, int layoutResID)
   {
      // There are seven entries in display order: search, browse, favorites and downloads as
      // navigation items, then a divider with a null intent and -1 for its text and icon, then
      // Settings and About marked ADMIN. Arrays.asList gives a fixed-size list, so entries cannot
      // be added to it later.
      final List<SlideOutNavigationItem> items = Arrays.asList(
            new SlideOutNavigationItem(
                  R.id.navigation_search,
                  new Intent(activity, SearchActivity.class),
                  com.oracle.content.mobile.R.string.navigation_and_screen_title_search,
                  com.oracle.content.mobile.R.drawable.navigation_search,
                  SlideOutNavigationItem.NavItemType.NAVIGATION
             ),
             new SlideOutNavigationItem(
                  com.oracle.content.mobile.R.id.navigation_browse,
                  new Intent(activity, LibraryActivity.class),
                  R.string.navigation_and_screen_title_browse,
                  R.drawable.navigation_library,
                  SlideOutNavigationItem.NavItemType.NAVIGATION
             ),
             new SlideOutNavigationItem(
                  R.id.navigation_favorites,
                  new Intent(activity, FavoritesActivity.class),
                  com.oracle.content.mobile.R.string.navigation_and_screen_title_favorites,
                  com.oracle.content.mobile.R.drawable.navigation_favorites,
                  SlideOutNavigationItem.NavItemType.NAVIGATION
             ),
             new SlideOutNavigationItem(
                   R.id.navigation_downloads,
                   new Intent(activity, DownloadsActivity.class),
                   com.oracle.content.mobile.R.string.navigation_and_screen_title_downloads,
                   R.drawable.navigation_downloads,
                   SlideOutNavigationItem.NavItemType.NAVIGATION
             ),
             new SlideOutNavigationItem(
                  R.id.navigation_divider,
                  null,
                  -1,
                  -1,
                  SlideOutNavigationItem.NavItemType.DIVIDER
             ),
             new SlideOutNavigationItem(
                  com.oracle.content.mobile.R.id.navigation_settings,
                  new Intent(activity, SettingsActivity.class),
                  com.oracle.content.mobile.R.string.settings_title,
                  R.drawable.navigation_settings,
                  SlideOutNavigationItem.NavItemType.ADMIN
             ),
             new SlideOutNavigationItem(
                  com.oracle.content.mobile.R.id.navigation_about,
                  new Intent(activity, AboutActivity.class),
                  com.oracle.content.mobile.R.string.action_about,
                  com.oracle.content.mobile.R.drawable.navigation_info,
                  SlideOutNavigationItem.NavItemType.ADMIN
             )
         );

      // The last argument is items.size() - 1, which is 6 here, the index of the About entry. It
      // follows automatically if entries are added or removed above.
      return new SlideOutNavigationAdapterNavItems(activity, items, layoutResID, (items.size() - 1));
   }

   private static final String encryptionKey = "REPLACE_WITH_APPLICATION_KEY";

   /**
    * On every call this passes encryptionKey through Hex.toBytes and returns the resulting bytes
    * to the base class.
    */
   @Override
   protected byte[] getApplicationSpecificKey()
   {
      return Hex.toBytes(encryptionKey);
   }

   @Override
   public WCCItemActions getItemActions()
   {
      // This returns the shared WCCItemActions instance. The covariant return type lets callers
      // holding this class use it without a cast.
      return WCCItemActions.INSTANCE;
   }

   @Override
   public IntentGenerator getIntentGenerator()
   {
      return WCCIntentGenerator.INSTANCE;
   }

   @Override
   public void openPrivacyPolicy(final Activity sourceActivity)
   {
      // Cancel only dismisses the dialog. The positive button opens the privacy policy through
      // IntentGenerator from the activity that asked for the dialog, which is why sourceActivity
      // is final and captured by the listener.
      AlertDialog.builder(sourceActivity)
                 .setTitle(com.oracle.content.mobile.R.string.privacy_policy)
                 .setMessage(R.string.privacy_policy_screen_text)
                 .setNegativeButton(R.string.button_cancel, DismissDialogListener.INSTANCE)
                 .setPositiveButton(com.oracle.content.mobile.R.string.oracle_privacy_policy, new DialogInterface.OnClickListener()
                          {
                             @Override
                             public void onClick(final DialogInterface dialogInterface, final int index)
                             {
                                IntentGenerator.openOraclePrivacyPolicy(sourceActivity);
                             }
                         })
                 .show();
   }

   @Override
   public ItemDetailsPagerAdapter createItemDetailsPagerAdapter(
      final FragmentActivity activity,
      final FragmentManager fragmentManager,
      final Item item,
      final RequestContext context)
   {
      // Files get a ContentFileDetailsPagerAdapter, which also receives the activity. Every other
      // item is cast to Folder and gets an adapter built from the fragment manager and folder
      // alone.
      if (item.isFile())
      {
         final File file = (File) item;
         return new ContentFileDetailsPagerAdapter(activity, fragmentManager, file);
      }
      else
      {
         final Folder folder = (Folder) item;
         return new FolderDetailsPagerAdapter(fragmentManager, folder);
      }
   }

   @Override
   public TaskManager getTaskManager()
   {
      return taskManager;
   }

   @Override
   public ItemCache getItemCache()
   {
      return itemCache;
   }

   @Override
   public int getVersionCode()
   {
      // The version code and name are fixed literals in this class.
      return 122140010;
   }

   @Override
   public String getVersionName()
   {
      return "12.2.1.4.1";
   }

   @Override
   public boolean isDebugBuild()
   {
      // This always reports a non-debug build.
      return false;
   }
}
