/*
 * Brings the database to version 13 by adding an untyped USER_ID column to Account, which is NULL
 * for existing rows.
 */
package com.oracle.content.mobile.android.database.upgrade;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.oracle.content.mobile.android.database.ContentDatabaseHelper;
import com.oracle.mobile.android.log.LogUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UpgradeScript13 implements ContentDatabaseHelper.UpgradeScript {
    private static final Logger LOG = LogUtil.getLogger(UpgradeScript13.class);

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        Log.i("WCC", "Upgrading database to version 13");
        addUserIdField(db);
    }

    private void addUserIdField(SQLiteDatabase db) {
        try {
            // An SQLite error here, such as a duplicate column name, is logged and not rethrown,
            // so the upgrade still completes.
            db.execSQL("ALTER TABLE Account ADD USER_ID;");
        } catch (SQLiteException e) {
            LOG.log(Level.SEVERE, "SQL error when adding fields to the accounts table", e);
        }
    }
}
