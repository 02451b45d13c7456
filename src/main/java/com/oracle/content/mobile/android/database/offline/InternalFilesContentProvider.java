/*
 * Exposes the OfflineFile table through content URIs. onCreate derives the authority from the
 * package name, builds the directory URI and registers two patterns: one for the whole table and
 * one for a single account/item pair. query, update and delete match the incoming URI. For an item
 * URI they add ID and ACCOUNT_ID tests to the caller's selection and the two path values to its
 * arguments, so the URI works as an extra filter. Writes that change rows notify observers, and
 * the static URI helpers and getAuthority rely on onCreate having run first.
 */
package com.oracle.content.mobile.android.database.offline;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.database.ContentDatabaseHelper;
import com.oracle.content.mobile.android.download.TempDownloadCache;

import java.util.Arrays;
import java.util.List;

import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.rest.OrderByParam;

/**
 * Content Provider for accessing files synced from the repository. It is only accessible
 * internally.
 */
public final class InternalFilesContentProvider extends ContentProvider {
    private static final String AUTHORITY_SUFFIX = ".internalfiles";
    /**
     * Set only in onCreate, as are directoryUri and uriMatcher. Until then getAuthority throws and
     * the other two are null.
     */
    private static String authority;

    private static Uri directoryUri;

    public static final String URI_PATH_SEGMENT = "OfflineFile";
    private static final int DIR_URI = 1;
    private static final int ITEM_URI = 2;

    private static final int ACCOUNT_PATH_INDEX = 1;
    private static final int ITEM_PATH_INDEX = 2;
    private static final int VERSION_PATH_INDEX = 3;

    /**
     * MIME type of the directory of offline files.
     */
    public static final String CONTENT_TYPE_DIR =
        "vnd.android.cursor.dir/vnd.athena.offline";

    /**
     * MIME type of a single offline file.
     */
    public static final String CONTENT_TYPE_ITEM =
        "vnd.android.cursor.item/vnd.athena.offline";

    private static UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        // Runs before the URI state is built, so the application's default crypto key is set up
        // with this provider's resolver even if a later step fails.
        ContentApplication.appCtx()
            .initDefaultCryptoKey(getContext().getContentResolver());
        authority = getContext().getPackageName() + AUTHORITY_SUFFIX;
        directoryUri = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(getAuthority())
            .path(URI_PATH_SEGMENT)
            .build();

        initUriMatcher(authority);
        return true;
    }

    private void initUriMatcher(String authorityName) {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authorityName, URI_PATH_SEGMENT, DIR_URI);
        // Each "*" matches exactly one segment, so OfflineFile/acc1/item9 is ITEM_URI. A URI with
        // a revision segment (OfflineFile/acc1/item9/rev3) matches neither pattern and is rejected
        // by getType and the data methods.
        uriMatcher.addURI(authorityName, URI_PATH_SEGMENT + "/*/*", ITEM_URI);
    }

    public static String getAuthority() {
        if (authority == null) {
            throw new IllegalStateException("InternalFilesContentProvider authority has not yet been initialized");
        }
        return authority;
    }

    public static Uri getDirectoryUri() {
        return directoryUri;
    }

    /**
     * Constructs a URI to get the local file for a particular item.
     *
     * @param resourceId resource id of the item
     * @return content URI pointing to the item's local file
     */
    public static Uri getFileUri(ResourceId resourceId) {
        // Appends the account first and the item second, matching ACCOUNT_PATH_INDEX and
        // ITEM_PATH_INDEX. This lets getResourceIdFromUri read the pair back from the resulting
        // URI.
        return getDirectoryUri().buildUpon()
            .appendPath(resourceId.serverAccountId)
            .appendPath(resourceId.id)
            .build();
    }

    /**
     * Utility function to generate ORDER BY clause based on {@code OrderByParam}.
     *
     * @param orderByParam order by param specifying a field and sort order
     * @return clause in format [COLUMN_NAME] [ORDER]
     */
    public static String getOrderBy(OrderByParam orderByParam) {
        String orderBy;
        if (orderByParam != null) {
            // SORT_MAP knows only "name" and "modifiedTime". Any other field, like a null param,
            // falls back to DEFAULT_SORT_ORDER. For "modifiedTime", the result is "TIMESTAMP "
            // followed by the sort order's enum constant name.
            String fieldName = InternalFilesContract.SORT_MAP.get(orderByParam.getFieldName());
            if (fieldName != null) {
                orderBy = fieldName + " " + orderByParam.getSortOrder().name();
            } else {
                orderBy = InternalFilesContract.DEFAULT_SORT_ORDER;
            }
        } else {
            orderBy = InternalFilesContract.DEFAULT_SORT_ORDER;
        }
        return orderBy;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case DIR_URI:
            return CONTENT_TYPE_DIR;
        case ITEM_URI:
            return CONTENT_TYPE_ITEM;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(InternalFilesContract.TABLE_NAME);
        // In strict mode the builder checks that the selection cannot close the WHERE parentheses
        // it generates and change the rest of the statement.
        qb.setStrict(true);

        switch (uriMatcher.match(uri)) {
            case DIR_URI:
                //returns the contents of the directory.
                break;
            case ITEM_URI:
                // adds the selection by account id and item id. This allows us to use a uri
                // as an extension of a selector.
                selection = getItemSelection(selection);
                // The ID and ACCOUNT_ID values are appended after the caller's arguments, in the
                // same order as the placeholders that getItemSelection appends.
                selectionArgs = getItemSelectionArgs(selectionArgs, uri);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = ContentDatabaseHelper.getInstance().getReadableDatabase();
        // sortOrder is used as given and getOrderBy is not applied here. A null sortOrder
        // therefore gives no ORDER BY clause.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // The cursor registers for descendants too. A directory cursor is therefore told about
        // notifyChange calls on individual item URIs as well as the directory URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        long rowId;
        switch (uriMatcher.match(uri)) {
        case DIR_URI: {
            SQLiteDatabase db = ContentDatabaseHelper.getInstance().getWritableDatabase();
            rowId = db.insert(InternalFilesContract.TABLE_NAME, null, values);
            // SQLiteDatabase.insert returns -1 on failure, which skips to the SQLException below.
            // The returned URI is built from the ID and ACCOUNT_ID values rather than from rowId,
            // so it addresses the item by its keys.
            if (rowId > 0) {
                String id = values.getAsString(InternalFilesContract.Columns.ID);
                String accountId = values.getAsString(InternalFilesContract.Columns.ACCOUNT_ID);
                Uri offlineUri = getFileUri(new ResourceId(accountId, id));
                // Notifies the new item's URI, which also reaches cursors observing the directory
                // through descendant matching.
                getContext().getContentResolver().notifyChange(offlineUri, null);
                return offlineUri;
            }
            break;
        }
        default:
            // Only the directory URI accepts inserts; an item URI is rejected here.
            throw new IllegalArgumentException("Invalid URI for inserting: " + uri);
        }

        // Reached only when a directory insert failed.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = ContentDatabaseHelper.getInstance().getWritableDatabase();
        switch (uriMatcher.match(uri)) {
        case DIR_URI:
            // A null selection deletes every row in the table.
            count = db.delete(InternalFilesContract.TABLE_NAME, selection, selectionArgs);
            break;
        case ITEM_URI:
            String where = getItemSelection(selection);
            String[] whereArgs = getItemSelectionArgs(selectionArgs, uri);
            count = db.delete(InternalFilesContract.TABLE_NAME, where, whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers of the given URI are notified only when at least one row was removed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = ContentDatabaseHelper.getInstance().getWritableDatabase();
        switch (uriMatcher.match(uri)) {
        case DIR_URI:
            // A null selection updates every row in the table.
            count = db.update(InternalFilesContract.TABLE_NAME, values, selection, selectionArgs);
            break;
        case ITEM_URI:
            String where = getItemSelection(selection);
            String[] whereArgs = getItemSelectionArgs(selectionArgs, uri);
            count = db.update(InternalFilesContract.TABLE_NAME, values, where, whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    private static ResourceId getResourceIdFromUri(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        // Called only for URIs already matched as ITEM_URI, which always have three segments, so
        // the account and item indexes both exist.
        if (pathSegments.size() <= ACCOUNT_PATH_INDEX) {
            throw new IllegalArgumentException("malformed internal file uri");
        }

        String accountId = pathSegments.get(ACCOUNT_PATH_INDEX);
        String id = pathSegments.get(ITEM_PATH_INDEX);

        return new ResourceId(accountId, id);
    }


    /**
     * Convenience method for extracting value of path segment.
     *
     * @param uri the URI containing the identifying keys for temporary file
     * @return CacheKey containing account id, item id and revision id
     */
    public static TempDownloadCache.CacheKey getTempDownloadCacheKeyFromUri(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        // Requires at least four segments. OfflineFile/acc1/item9/rev3 yields a key for account
        // acc1, item item9 and revision rev3.
        if (pathSegments.size() <= VERSION_PATH_INDEX) {
            throw new IllegalArgumentException("malformed internal file uri");
        }

        String accountId = pathSegments.get(ACCOUNT_PATH_INDEX);
        String id = pathSegments.get(ITEM_PATH_INDEX);
        String revisionId = pathSegments.get(VERSION_PATH_INDEX);

        ResourceId resourceId = new ResourceId(accountId, id);
        return new TempDownloadCache.CacheKey(resourceId, revisionId);
    }

    /**
     * The caller's selection is wrapped in parentheses so an OR inside it cannot bypass the added
     * tests. "_display_name = ?" becomes "(_display_name = ?) AND ID = ? AND ACCOUNT_ID = ?". A
     * null or empty selection yields just the two tests.
     */
    static String getItemSelection(String selection) {
        final StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(selection)) {
            sb.append("(").append(selection).append(") AND ");
        }

        sb.append(InternalFilesContract.Columns.ID + " = ?");
        sb.append(" AND ");
        sb.append(InternalFilesContract.Columns.ACCOUNT_ID + " = ?");

        return sb.toString();
    }

    /**
     * For null or empty args, returns {id, account}. Otherwise copies args with two extra slots,
     * so ["report"] becomes ["report", "item9", "acc1"] for OfflineFile/acc1/item9.
     */
    static String[] getItemSelectionArgs(String[] args, Uri uri) {
        ResourceId resourceId = getResourceIdFromUri(uri);
        if (args == null || args.length <= 0) {
            return new String[] { resourceId.id, resourceId.serverAccountId };
        }

        String[] newArgs = Arrays.copyOf(args, args.length + 2);
        newArgs[args.length] = resourceId.id;
        newArgs[args.length + 1] = resourceId.serverAccountId;
        return newArgs;
    }
}
