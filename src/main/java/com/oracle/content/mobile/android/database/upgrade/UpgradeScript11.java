/*
 * Brings the database to version 11 by rewriting the sync flags of the first Account row. It loads
 * that row into a ConnectionProfile and applies its SYNC_ON_WIFI_ONLY value. Only when the Android
 * KeyStore is unavailable does it also apply the auto-sync preference. It then stores
 * profile.getAutoSyncFlags() back into the SYNC_ON_WIFI_ONLY column of the row with the same
 * ACCOUNT_ID.
 */
package com.oracle.content.mobile.android.database.upgrade;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.database.ContentDatabaseHelper;
import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.content.mobile.android.session.ConnectionProfile;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.Crypto;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class UpgradeScript11 implements ContentDatabaseHelper.UpgradeScript {
    private static final Logger LOG = LogUtil.getLogger(UpgradeScript11.class);

    /**
     * This preference is read only when the KeyStore is unavailable, and a missing preference
     * gives false.
     */
    public static final String KEY_PREF_SYNC_AUTO = "pref_sync_auto";
    public static final boolean DEFAULT_PREF_SYNC_AUTO = false;

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        Log.i("WCC", "Upgrading database to version 11");
        migrateSyncSettings(db);
    }

    private void migrateSyncSettings(SQLiteDatabase db) {
        LOG.log(Level.INFO, "Migrating account data");

        ContentApplication app = ContentApplication.appCtx();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("Account");
        Cursor cursor = null;
        try {
            cursor = builder.query(db, null, null, null, null, null, null);
            if (cursor != null) {
                // Only the first row is updated, and an empty table leaves the database unchanged.
                if (cursor.moveToNext()) {
                    ConnectionProfile profile = AccountDAO.instance(cursor);
                    int idx = cursor.getColumnIndex("SYNC_ON_WIFI_ONLY");
                    // Any non-zero value counts as true.
                    boolean wifiOnly = cursor.getInt(idx) !=0;
                    profile.setSyncOnWifiOnly(wifiOnly);

                    if (!Crypto.isAndroidKeyStoreAvailable()) {
                        // migrate auto sync flag from preferences if KeyStore is unavailable
                        SharedPreferences prefs =
                                PreferenceManager.getDefaultSharedPreferences(app);
                        boolean autoSync = prefs.getBoolean(KEY_PREF_SYNC_AUTO, DEFAULT_PREF_SYNC_AUTO);
                        profile.setAutoSync(autoSync);
                    }
                    ContentValues values = new ContentValues();
                    // After this update the column holds the value of getAutoSyncFlags rather than
                    // the plain 0 or 1 it was read as.
                    values.put("SYNC_ON_WIFI_ONLY", profile.getAutoSyncFlags());
                    db.update("Account", values, "ACCOUNT_ID = ?",
                            new String [] {profile.getAccountId()});
                }
            }
        } finally {
            // The cursor is closed even if the query or update throws.
            if (cursor != null)
                cursor.close();
        }
    }
}
