/*
 * Brings the database to version 7 by adding a DEVICE_NAME column to Account, clearing every
 * stored password, and adding revision and sync-tracking columns to OfflineFile.
 */
package com.oracle.content.mobile.android.database.upgrade;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.oracle.content.mobile.android.database.ContentDatabaseHelper;

public final class UpgradeScript7 implements ContentDatabaseHelper.UpgradeScript {
    @Override
    public void onUpgrade(SQLiteDatabase db) {
        Log.i("WCC", "Upgrading database to version 7");
        // None of these statements is wrapped in a try, so any SQLite error propagates to the
        // caller.
        db.execSQL("ALTER TABLE Account ADD COLUMN DEVICE_NAME TEXT;");

        // The update covers every row, leaving no stored password or hash and turning
        // remember-password off.
        db.execSQL("UPDATE Account SET " +
                "PASSWORD = NULL, " +
                "PWD_HASH = NULL, " +
                "REMEMBER_PASSWORD = 0;");

        // SQLite needs a non-null default to add a NOT NULL column, so existing rows get
        // REVISION_ID '0', IS_SYNCED 0 and SYNC_STATUS UP_TO_DATE, while the nullable columns get
        // NULL.
        db.execSQL("ALTER TABLE OfflineFile ADD COLUMN REVISION_ID TEXT NOT NULL DEFAULT '0';");
        db.execSQL("ALTER TABLE OfflineFile ADD COLUMN IS_SYNCED INTEGER NOT NULL DEFAULT 0;");
        db.execSQL("ALTER TABLE OfflineFile ADD COLUMN LOCAL_REVISION_ID TEXT;");
        db.execSQL("ALTER TABLE OfflineFile ADD COLUMN CHANGE_LOG_SEQ INTEGER;");
        db.execSQL("ALTER TABLE OfflineFile ADD COLUMN SYNC_STATUS TEXT NOT NULL DEFAULT 'UP_TO_DATE';");
        db.execSQL("ALTER TABLE OfflineFile ADD COLUMN SYNC_ERROR TEXT;");
    }
}
