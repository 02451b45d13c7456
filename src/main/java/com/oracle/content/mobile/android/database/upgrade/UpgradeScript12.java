/*
 * Brings the database to version 12 by adding three untyped auth columns to Account and setting
 * AUTH_TYPE to Basic on every existing row.
 */
package com.oracle.content.mobile.android.database.upgrade;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.oracle.content.mobile.android.database.ContentDatabaseHelper;
import com.oracle.mobile.android.log.LogUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UpgradeScript12 implements ContentDatabaseHelper.UpgradeScript {
    private static final Logger LOG = LogUtil.getLogger(UpgradeScript12.class);

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        Log.i("WCC", "Upgrading database to version 12");
        addOauthFields(db);
    }

    private void addOauthFields(SQLiteDatabase db) {
        try {
            // All four statements share one try, so the first failure, such as a column that
            // already exists, skips the rest and is only logged; SQLite accepts columns declared
            // without a type.
            db.execSQL("ALTER TABLE Account ADD AUTH_TYPE;");
            db.execSQL("ALTER TABLE Account ADD AUTH_ID;");
            db.execSQL("ALTER TABLE Account ADD AUTH_REFRESH;");
            db.execSQL("UPDATE Account SET AUTH_TYPE='Basic';");
        } catch (SQLiteException e) {
            LOG.log(Level.SEVERE, "SQL error when adding fields to the accounts table", e);
        }
    }
}
