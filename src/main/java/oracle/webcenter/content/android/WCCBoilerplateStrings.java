/*
 * Supplies the empty-folder and no-connection messages for the browse screens, installed as the
 * shared instance by init. Each folder is first sorted into a FolderType, and that type's ordinal
 * then indexes a table of string resource ids. For connection messages, the chosen resource is a
 * format string filled with a detail text about the cause.
 */
package oracle.webcenter.content.android;

import android.content.Context;

import com.oracle.content.mobile.android.folder.BoilerplateStrings;
import com.oracle.webcenter.content.android.R;

import oracle.webcenter.sync.data.Folder;

public class WCCBoilerplateStrings extends BoilerplateStrings {

    public static void init(Context context) {
        setSingleton(new WCCBoilerplateStrings(context));
    }

    private enum FolderType {
        LIBRARY,
        LIBRARY_SYSTEM,
        LIBRARY_SHORTCUT_BROKEN,
        FOLDER,
        FOLDER_RETENTION,
        QUERY_FOLDER
    }

    private final Context context;

    private WCCBoilerplateStrings(Context context) {
        this.context = context;
    }

    /**
     * Checks run in order. A broken shortcut, or a shortcut whose target is null, counts as a
     * broken library shortcut, and any other shortcut is judged by its target. A retention folder
     * wins over a query folder, and a query folder only counts when its library type isn't SYSTEM.
     * A library with a type then maps ENTERPRISE to LIBRARY, SYSTEM to LIBRARY_SYSTEM and any
     * other type to FOLDER. For example, a shortcut to a system library that is also a query
     * folder skips the query branch and yields LIBRARY_SYSTEM.
     */
    private FolderType folderType(Folder folder) {
        if (folder.isBrokenShortcut()) {
            return FolderType.LIBRARY_SHORTCUT_BROKEN;
        }

        if (folder.isShortcut()) {
            folder = folder.getTarget();
        }

        if (folder == null) {
            return FolderType.LIBRARY_SHORTCUT_BROKEN;
        } else if (folder.isRetentionFolder()) {
            return FolderType.FOLDER_RETENTION;
        } else if (folder.isQueryFolder() && folder.getLibraryType() != Folder.LibraryType.SYSTEM) {
            return FolderType.QUERY_FOLDER;
        } else if (folder.getLibraryType() != null && folder.isLibrary()) {
            switch (folder.getLibraryType()) {
                case ENTERPRISE:
                    return FolderType.LIBRARY;
                case SYSTEM:
                    return FolderType.LIBRARY_SYSTEM;
                default:
                    return FolderType.FOLDER;
            }
        } else {
            return FolderType.FOLDER;
        }
    }

    /**
     * Indexed by FolderType ordinal, so entries must follow the enum's declaration order and the
     * array needs one entry per constant; for example, FOLDER_RETENTION has ordinal 4 and picks
     * no_items_in_retention_folder.
     */
    private static final int[] NoItemsString = new int[]{
            R.string.no_items_in_library,
            R.string.no_items_in_library,
            R.string.broken_shortcut_to_library,
            R.string.no_items_in_folder,
            R.string.no_items_in_retention_folder,
            R.string.no_items_in_query_folder,
    };

    /**
     * Indexed the same way as NoItemsString.
     */
    private static final int[] NoConnectionString = new int[]{
            R.string.unable_to_browse_folder_no_connection,
            R.string.unable_to_browse_folder_no_connection,
            R.string.unable_to_browse_folder_no_connection,
            R.string.unable_to_browse_folder_no_connection,
            R.string.unable_to_browse_folder_no_connection,
            R.string.unable_to_browse_folder_no_connection,
    };

    @Override
    public String getNoItemsString(Folder folder, boolean canEdit) {
        // The wording depends only on the folder's type; canEdit doesn't change it.
        final FolderType folderType = folderType(folder);
        return context.getString(NoItemsString[folderType.ordinal()]);
    }

    // override these boilerplate strings if we need different wording based on context
    @Override
    public String getNoNetworkString(Folder item) {
        final String detail = context.getString(R.string.no_connection_no_internet);
        final FolderType folderType = folderType(item);
        // The detail text becomes the format argument of the chosen resource.
        return context.getString(NoConnectionString[folderType.ordinal()], detail);
    }

    @Override
    public String getServerUnavailableString(Folder item) {
        final String detail = context.getString(R.string.no_connection_server_unavailable);
        final FolderType folderType = folderType(item);
        return context.getString(NoConnectionString[folderType.ordinal()], detail);
    }
}
