package com.oracle.content.mobile.android.database.offline;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * This class defines the contract used to interact with the files that have
 * been synced from the repository to the local disk. It also exposes
 * columns that can be used for selection. When querying the files directly,
 * make sure to project only the columns needed in your query.
 */
public final class InternalFilesContract {

    public static final String TABLE_NAME = "OfflineFile";

    /**
     * IF NOT EXISTS makes repeat calls harmless, but column changes never reach an existing table.
     * The TIMESTAMP default is epoch seconds times 1000, so values are in milliseconds.
     * CIPHER_TYPE has no default, so every insert must supply it.
     */
    private static final String SQL_CREATE =
        "CREATE TABLE IF NOT EXISTS "  + TABLE_NAME + " ("
            + Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Columns.ID + " TEXT NOT NULL,"
            + Columns.ACCOUNT_ID + " TEXT NOT NULL,"
            + Columns.REVISION_ID + " TEXT NOT NULL,"
            + Columns.NAME + " TEXT NOT NULL COLLATE NOCASE,"
            + Columns.TIMESTAMP + " INTEGER NOT NULL"
                + " DEFAULT (strftime('%s','now') * 1000), "
            + Columns.SIZE +  " INTEGER,"
            + Columns.PATH + " TEXT,"
            + Columns.THUMBNAIL_URI + " TEXT,"
            + Columns.OFFLINE_IV + " TEXT,"
            + Columns.SERIALIZED_FORM + " TEXT,"
            + Columns.IS_SYNCED + " INTEGER NOT NULL DEFAULT 0,"
            + Columns.LOCAL_REVISION_ID + " TEXT,"
            + Columns.CHANGE_LOG_SEQ + " INTEGER,"
            + Columns.SYNC_STATUS + " TEXT NOT NULL DEFAULT 'UP_TO_DATE',"
            + Columns.SYNC_IN_PROGRESS + " INTEGER NOT NULL DEFAULT 0,"
            + Columns.SYNC_ERROR + " TEXT,"
            + Columns.FLAGS + " INTEGER NOT NULL DEFAULT 0,"
            + Columns.ETAG + " TEXT,"
            + Columns.CIPHER_TYPE + " INTEGER NOT NULL"
            + ");";

    private InternalFilesContract() {}

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
    }

    public static final String ACCOUNT_ID_SELECTION = Columns.ACCOUNT_ID + " = ?";

    /**
     * NAME is declared COLLATE NOCASE, so this default order ignores case.
     */
    public static final String DEFAULT_SORT_ORDER = Columns.NAME;

    /**
     * Maps field names in REST API to column names in {@code InternalFilesContentProvider}
     * for sorting results.
     */
    public static final Map<String, String> SORT_MAP = new HashMap<String, String>(2);

    static {
        SORT_MAP.put("name", Columns.NAME);
        SORT_MAP.put("modifiedTime", Columns.TIMESTAMP);
    }

    /**
     * _ID from BaseColumns is the autoincrement row key; ID holds the item id as text.
     */
    public interface Columns extends BaseColumns {
        String ID = "ID";
        String ACCOUNT_ID = "ACCOUNT_ID";
        String REVISION_ID = "REVISION_ID";
        /**
         * These three names are the ones Android's OpenableColumns and MediaColumns use, so
         * renaming them changes what generic readers find.
         */
        String NAME = "_display_name";
        String TIMESTAMP = "TIMESTAMP";
        String SIZE = "_size";
        String PATH = "_data";
        String THUMBNAIL_URI = "THUMBNAIL_URI";
        String OFFLINE_IV = "OFFLINE_IV";
        String SERIALIZED_FORM = "SERIALIZED_FORM";
        String IS_SYNCED = "IS_SYNCED";
        String LOCAL_REVISION_ID = "LOCAL_REVISION_ID";
        String CHANGE_LOG_SEQ = "CHANGE_LOG_SEQ";
        String SYNC_STATUS = "SYNC_STATUS";
        String SYNC_IN_PROGRESS = "SYNC_IN_PROGRESS";
        String SYNC_ERROR = "SYNC_ERROR";
        String FLAGS = "FLAGS";
        String ETAG = "ETAG";
        String CIPHER_TYPE = "CIPHER_TYPE";
    }
}
