/*
 * Defines the schema of the Account table: its name, the column-name constants that callers use in
 * queries and ContentValues, two bit-flag values for the auto-sync flag column, and onCreate,
 * which issues the CREATE TABLE statement. The column names in onCreate are written as literals,
 * so they have to be kept in step with the Columns constants by hand.
 */
package com.oracle.content.mobile.android.database.account;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public final class AccountContract {
    private AccountContract() {}

    public static final String TABLE_NAME = "Account";
    /**
     * Bit 9 (value 512) and bit 10 (value 1024) are masks for the integer stored under
     * Columns.AUTO_SYNC_FLAGS. They use different bits, so one stored value can hold both.
     */
    public static final int SYNC_ON_WIFI_ONLY = 1 << 9;
    public static final int AUTO_SYNC_LT_V43 = 1 << 10;

    /**
     * Adds the column-name constants to BaseColumns, whose _ID names the INTEGER PRIMARY KEY
     * created in onCreate.
     */
    public interface Columns extends BaseColumns {
        /* Profile Columns */
        public static final String ACCOUNT_ID = "ACCOUNT_ID";
        public static final String DISPLAY_NAME = "DISPLAY_NAME";
        public static final String USERNAME = "USERNAME";
        public static final String SERVER_TYPE = "SERVER_TYPE";
        public static final String PASSWORD = "PASSWORD";
        public static final String CONNECTION_URI = "CONNECTION_URI";
        public static final String LAST_ACCESS_TIMESTAMP = "LAST_ACCESS_TIMESTAMP";

        public static final String LAST_SYNC_TIMESTAMP = "LAST_SYNC_TIMESTAMP";

        public static final String LAST_SUCCESS_FULL_SYNC_TIMESTAMP = "LAST_SUCCESS_FULL_SYNC_TIMESTAMP";
        public static final String SYNC_MESSAGE = "SYNC_MESSAGE";

        /**
         * The constant name and the stored column name differ: the flag integer lives in the
         * column named SYNC_ON_WIFI_ONLY, which onCreate creates.
         */
        public static final String AUTO_SYNC_FLAGS = "SYNC_ON_WIFI_ONLY";
        public static final String DEVICE_NAME = "DEVICE_NAME";
        public static final String DEVICE_ID = "DEVICE_ID";
        public static final String USER_ID = "USER_ID";

        public static final String AUTH_TYPE = "AUTH_TYPE";
        public static final String AUTH_ID = "AUTH_ID";
        public static final String AUTH_REFRESH = "AUTH_REFRESH";

        /**
         * None of the deprecated names below has a column in the CREATE statement in onCreate.
         */
        @Deprecated
        public static final String OFFLINE_KEY = "OFFLINE_KEY";
        @Deprecated
        public static final String PASSTIME = "PASSTIME";
        @Deprecated
        public static final String PASSCODE = "PASSCODE";
        @Deprecated
        public static final String REMEMBER_PASSWORD = "REMEMBER_PASSWORD";
        @Deprecated
        public static final String PROFILE_NAME = "PROFILE_NAME";
        @Deprecated
        public static final String PWD_HASH = "PWD_HASH";
        @Deprecated
        public static final String CIPHER_IV = "CIPHER_IV";
        @Deprecated
        public static final String CIPHER_TYPE = "CIPHER_TYPE";

    }

    /**
     * Because of IF NOT EXISTS, calling this on a database that already holds the table changes
     * nothing, so it never alters the columns of an existing table.
     */
    public static void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (");
        sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("ACCOUNT_ID TEXT NOT NULL,");
        // Rows inserted without SERVER_TYPE get 'CLOUD'. Two lines down, DISPLAY_NAME uses NOCASE
        // collation, so SQL comparisons and ORDER BY on it ignore ASCII case.
        sql.append("SERVER_TYPE TEXT NOT NULL DEFAULT 'CLOUD',");
        sql.append("DISPLAY_NAME TEXT NOT NULL COLLATE NOCASE,");
        sql.append("USERNAME TEXT,");
        sql.append("PASSWORD TEXT,");
        sql.append("CONNECTION_URI TEXT,");
        sql.append("DEVICE_ID TEXT,");
        sql.append("DEVICE_NAME TEXT,");
        sql.append("LAST_ACCESS_TIMESTAMP INTEGER,");
        sql.append("LAST_SYNC_TIMESTAMP INTEGER,");
        sql.append("LAST_SUCCESS_FULL_SYNC_TIMESTAMP INTEGER,");
        sql.append("SYNC_MESSAGE INTEGER,");
        sql.append("SYNC_ON_WIFI_ONLY INTEGER,");
        sql.append("AUTH_TYPE TEXT,");
        sql.append("AUTH_ID TEXT,");
        sql.append("AUTH_REFRESH INTEGER,");
        sql.append("USER_ID TEXT);");
        db.execSQL(sql.toString());
    }
}
