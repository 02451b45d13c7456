/*
 * Maps folders to the drawable and string resources used to draw them, and picks thumbnail
 * artifacts and status badges for items. iconType reduces a folder to one ItemIconType constant.
 * Each folder getter uses that constant's ordinal as an index into one of four parallel arrays, so
 * the enum order and each array's entry order must line up. init registers one instance through
 * setSingleton; the constructor is private, so init is the only way to create one.
 */
package oracle.webcenter.content.android;

import android.content.Context;

import com.oracle.content.mobile.android.image.ItemIcons;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.webcenter.content.android.R;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.User;

/**
 * Class WCCItemIcons is used to get item icons (e.g. folder icon and thumbnails)
 */
public final class WCCItemIcons extends ItemIcons
{
   /**
    * Folder item type indices
    */
   private static enum ItemIconType
   {
      /**
       * Ordinals are array indices, from LIBRARY at 0 to QUERY_FOLDER at 5. Adding, removing or
       * reordering a constant needs the same edit in all four arrays below.
       */
      LIBRARY,
      LIBRARY_SYSTEM,
      FOLDER_SHORTCUT_BROKEN,
      FOLDER,
      FOLDER_RETENTION,
      QUERY_FOLDER,
   }

   private final static int[] SMALL_FOLDER_ICONS = {
         R.drawable.wcc_library_small,
         R.drawable.wcc_system_library_small,
         R.drawable.folder_shortcut_broken_small,
         R.drawable.wcc_folder_small,
         R.drawable.wcc_retention_folder_small,
         R.drawable.wcc_query_folder_small,
         };

   private final static int[] MEDIUM_FOLDER_ICONS = {
         R.drawable.wcc_library_medium,
         R.drawable.wcc_system_library_medium,
         R.drawable.folder_shortcut_broken,
         R.drawable.wcc_folder_medium,
         R.drawable.wcc_retention_folder_medium,
         R.drawable.wcc_query_folder_medium,
         };

   /**
    * These are screen reader descriptions in enum order; the plain folder entry comes from the
    * shared library's R class rather than this app's.
    */
   private final static int[] FOLDER_CONTENT_DESCRIPTIONS = {
         R.string.screen_reader_folder_library_image_content_desc,
         R.string.screen_reader_system_library_image_content_desc,
         R.string.screen_reader_broken_shortcut_image_content_desc,
         com.oracle.content.mobile.R.string.screen_reader_folder_icon_content_desc,
         R.string.screen_reader_rentention_folder_image_content_desc,
         R.string.screen_reader_query_folder_image_content_desc,
         };

   /**
    * The broken-shortcut and plain folder slots, indices 2 and 3, both use watermark_folder.
    */
   private final static int[] BOILERPLATES = {
         R.drawable.watermark_library,
         R.drawable.watermark_system,
         R.drawable.watermark_folder,
         R.drawable.watermark_folder,
         R.drawable.watermark_retention,
         R.drawable.watermark_query_folder, };

   /**
    * The application class calls this from its static initializer, so the singleton is set before
    * any icon lookup.
    */
   public static void init()
   {
      setSingleton(new WCCItemIcons());
   }

   private WCCItemIcons()
   {
   }

   /**
    * Checks run in priority order, so a folder that is both a retention folder and a query folder
    * gets FOLDER_RETENTION. For example, a shortcut whose target is a query folder of library type
    * SYSTEM, and is also a library, skips the query branch and returns LIBRARY_SYSTEM.
    */
   private ItemIconType iconType(Folder folder)
   {
      // Determine shortcut item type
      if (folder.isBrokenShortcut())
      {
         return ItemIconType.FOLDER_SHORTCUT_BROKEN;
      }
      if (folder.isShortcut())
      {
         // From here on the target decides the type, not the shortcut; a missing target gives null
         // and falls into the broken case below.
         folder = folder.getTarget();
      }
      if (folder == null)
      {
         // Target deleted
         return ItemIconType.FOLDER_SHORTCUT_BROKEN;
      }
      // Retention folder
      if (folder.isRetentionFolder())
      {
         return ItemIconType.FOLDER_RETENTION;
      }
      // Query folder
      // Note that we make an exception for a system library - we always want to return the
      // system library icon.
      if ((folder.isQueryFolder())
         && (folder.getLibraryType() != Folder.LibraryType.SYSTEM))
      {
         return ItemIconType.QUERY_FOLDER;
      }
      // Libraries
      if ((folder.getLibraryType() != null) && (folder.isLibrary()))
      {
         switch (folder.getLibraryType())
         {
            case ENTERPRISE:
               return ItemIconType.LIBRARY;
            case SYSTEM:
               return ItemIconType.LIBRARY_SYSTEM;
            default:
               return ItemIconType.FOLDER;
         }
      }
      return ItemIconType.FOLDER;
   }

   @Override
   public int getMediumFolderIcon(Folder folder)
   {
      return MEDIUM_FOLDER_ICONS[iconType(folder).ordinal()];
   }

   @Override
   public int getSmallFolderIcon(Folder folder)
   {
      return SMALL_FOLDER_ICONS[iconType(folder).ordinal()];
   }

   @Override
   public int getFolderContentDesc(Folder folder)
   {
      return FOLDER_CONTENT_DESCRIPTIONS[iconType(folder).ordinal()];
   }

   @Override
   public int getBoilerplateImage(Folder folder)
   {
      return BOILERPLATES[iconType(folder).ordinal()];
   }

   @Override
   public ItemIcons.ThumbnailArtifacts getThumbnailArtifacts(
      Context context,
      Item item,
      boolean showOverlay)
   {
      // These defaults mean no overlay. They change only when overlays are requested and the item
      // is shown as a shortcut.
      int overlayDrawableResId = -1;
      String overlayDrawableContentDesc = "";
      if ((showOverlay) && (item.isShownAsShortcut()))
      {
         overlayDrawableContentDesc = context.getString(com.oracle.content.mobile.R.string.screen_reader_thumbnail_overlay_content_desc);
         overlayDrawableResId = com.oracle.content.mobile.R.drawable.shortcut;
      }
      if (item.isFile())
      {
         File file = (File) item;
         // A broken file shortcut gets only the broken-shortcut drawable, with no overlay or
         // extension.
         if (file.isBrokenShortcut())
         {
            return new ItemIcons.ThumbnailArtifacts(com.oracle.content.mobile.R.drawable.file_shortcut_broken);
         }
         if (file.isShownAsShortcut())
         {
            // The image resource is -1 and the extension is passed, so the file's extension drives
            // the thumbnail, plus the overlay chosen above.
            return new ItemIcons.ThumbnailArtifacts(-1, overlayDrawableResId, overlayDrawableContentDesc,
                                                    file.getExtension());
         }
         return new ItemIcons.ThumbnailArtifacts(-1, file.getExtension());
      }
      else
      {
         // Any non-file item is cast to Folder and reuses its medium icon. Its overlay stays -1
         // and empty unless showOverlay is true and the folder is shown as a shortcut.
         int resourceId = getMediumFolderIcon((Folder) item);
         return new ItemIcons.ThumbnailArtifacts(resourceId, overlayDrawableResId, overlayDrawableContentDesc);
      }
   }

   @Override
   public ItemIcons.ImageInfo getStatusIcon(Item item)
   {
      if (item.isFile())
      {
         File file = (File) item;
         // Only a file with a checkout user gets a checkout badge. The current-user check chooses
         // between the "by me" and "by other" drawable and description.
         User checkoutUser = file.getDocumentMetadata().getdCheckoutUser();
         if (checkoutUser != null)
         {
            boolean isCurrentUser = SyncClientManager.getClient().getUserService().isCurrentUser(checkoutUser);
            final int drawableId;
            final int contentId;
            if (isCurrentUser)
            {
               drawableId = R.drawable.status_checked_out_by_me;
               contentId = R.string.screen_reader_checked_out_by_me;
            }
            else
            {
               drawableId = R.drawable.status_checked_out_by_other;
               contentId = R.string.screen_reader_checked_out_by_other;
            }
            return new ImageInfo(drawableId, contentId);
         }
      }
      // Folders, and files that are not checked out, get the base class status icon.
      return super.getStatusIcon(item);
   }
}
