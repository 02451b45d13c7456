/*
 * Brings the database to version 10 by rebuilding the account table and carrying the first stored
 * account into the new layout. onUpgrade renames the old table to AccountV9 and creates the new
 * one through AccountContract. migrateAccountData then reads the first AccountV9 row into a
 * ConnectionProfile and moves its passcode and offline cipher settings into SecurityManager and
 * the session preferences. In cloud mode it also copies sync settings from the default preferences
 * and re-creates the system sync account. The profile is inserted into the new table and recorded
 * as the last accessed account, and its account id becomes the default ACCOUNT_ID for existing
 * OfflineFile rows.
 */
package com.oracle.content.mobile.android.database.upgrade;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.PeriodicSync;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.application.PreferenceKeys;
import com.oracle.content.mobile.android.database.ContentDatabaseHelper;
import com.oracle.content.mobile.android.database.account.AccountContract;
import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.content.mobile.android.database.offline.InternalFilesContentProvider;
import com.oracle.content.mobile.android.session.ConnectionProfile;
import com.oracle.content.mobile.android.session.SecurityManager;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.Crypto;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public final class UpgradeScript10 implements ContentDatabaseHelper.UpgradeScript {
    private static final Logger LOG = LogUtil.getLogger(UpgradeScript10.class);

    /**
     * The account type is used both to find the old sync account and to create its replacement
     * through AccountManager.
     */
    private static final String ACCOUNT_TYPE = "com.oracle.webcenter.cloud.documents.android";
    /**
     * These are the default-preference keys read during migration; nothing here writes them.
     */
    private static final String KEY_PREF_SYNC_ON_WIFI_ONLY = "key_pref_key_sync_wifi_only";
    private static final String KEY_PREF_LAST_SYNC_TIME = "key_pref_last_sync_time";
    private static final String KEY_PREF_LAST_SUCC_FULL_SYNC_TIME =
            "key_pref_last_succ_full_sync_time";
    /**
     * The value is in seconds, 24*60*60 = 86400, the unit that ContentResolver periodic syncs
     * take.
     */
    private static final int DEFAULT_PREF_SYNC_FREQ = 24*60*60; // 1 day
    private static final String KEY_PREF_SYNC_MESSAGE = "key_pref_sync_message";

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        Log.i("WCC", "Upgrading database to version 10");
        try {
            // A failed rename is only logged, and the upgrade carries on to create the new table
            // and query AccountV9.
            db.execSQL("ALTER TABLE Account RENAME TO AccountV9;");
        } catch (SQLiteException e) {
            LOG.log(Level.SEVERE, "SQL error renaming accounts table", e);
        }
        // The new table is created only after the rename has freed the Account name.
        AccountContract.onCreate(db);
        // Migration has to run before the column is added, because its result becomes that
        // column's default.
        String accountId = migrateAccountData(db);
        // SQLite fills existing rows with the column default; when AccountV9 has no row, accountId
        // is null and String.valueOf turns it into the text null, which is then used as the
        // default.
        try {
            // quotes in the id are doubled so the SQL literal stays intact
            db.execSQL("ALTER TABLE OfflineFile ADD COLUMN ACCOUNT_ID TEXT NOT NULL DEFAULT '" +
                    String.valueOf(accountId).replace("'", "''") + "';");
        } catch (SQLiteException e) {
            // A failure is logged as a warning and not rethrown, so the database version still
            // advances.
            LOG.log(Level.WARNING, "SQL error adding ACCOUNT_ID column to OfflineFile", e);
        }
    }

    private String migrateAccountData(SQLiteDatabase db) {
        LOG.log(Level.INFO, "Migrating account data");

        ContentApplication app = ContentApplication.appCtx();
        String ret = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("AccountV9");
        Cursor cursor = builder.query(db, null, null, null, null, null, null);
        if (cursor != null) {
            try {
            // Only the first row is migrated and any later rows are ignored; with an empty table
            // nothing is inserted and null is returned.
            if (cursor.moveToNext()) {
                ConnectionProfile profile = new ConnectionProfile();
                profile.setId(AccountDAO.getId(cursor));
                profile.setUsername(AccountDAO.getUserName(cursor));
                profile.setEncryptedPassword(AccountDAO.getPassword(cursor));
                profile.setConnectionUri(AccountDAO.getConnectionUri(cursor));
                profile.setDeviceId(AccountDAO.getDeviceId(cursor));
                profile.setDeviceName(AccountDAO.getDeviceName(cursor));
                // The account id is read after the id, user, URI and device fields are set and
                // before the name is set.
                ret = profile.getAccountId();
                // The application name becomes the profile name, and upgradeFileSyncAccount later
                // uses it as the sync account's name.
                profile.setName(app.getString(R.string.application_name));

                // migrate passcode, if using it
                String passStr = getPasscodeString(cursor);
                // The delay is applied only together with a non-blank passcode.
                int passTime = getPasscodeDelay(cursor);
                if (StringUtils.isNotBlank(passStr)) {
                    SecurityManager.instance().setPasscodeHashString(passStr);
                    SecurityManager.instance().setPasscodeDelayInMins(passTime);
                    // The lock is applied only after both the hash and the delay have been set.
                    SecurityManager.instance().passcodeLock();
                }

                // migrate the offline encryption key and IV
                String offlineKeyStr = getOfflineEncryptionKey(cursor);
                String offlineIVStr = getCipherIV(cursor);
                Crypto.CipherType cType = getCipherType(cursor);
                // Key, IV and cipher type are stored together, and only when the key is non-blank.
                if (StringUtils.isNotBlank(offlineKeyStr)) {
                    PreferenceKeys.getSessionPreferences(app).edit()
                            .putString("pref_offline_encryption_key", offlineKeyStr)
                            .putString("pref_offline_iv", offlineIVStr)
                            .putString("pref_cipher_type", cType.name())
                            .apply();
                }

                // migrate sync settings
                if (ContentApplication.appCtx().isCloud()) {
                    // migrate wifi only pref
                    SharedPreferences prefs =
                            PreferenceManager.getDefaultSharedPreferences(app);
                    // Missing preferences fall back to defaults: wifi-only true, and -1 for both
                    // sync times.
                    boolean wifiOnly =
                            prefs.getBoolean(KEY_PREF_SYNC_ON_WIFI_ONLY, true);
                    profile.setSyncOnWifiOnly(wifiOnly);
                    // migrate last sync times
                    long lastSync = prefs.getLong(KEY_PREF_LAST_SYNC_TIME, -1);
                    profile.setLastSyncTime(lastSync);
                    long lastSuccSync = prefs.getLong(KEY_PREF_LAST_SUCC_FULL_SYNC_TIME, -1);
                    profile.setLastSuccessFullSyncTime(lastSuccSync);
                    // migrate the sync message
                    profile.setSyncMessage(prefs.getString(KEY_PREF_SYNC_MESSAGE, null));

                    // This runs after setName because the new sync account takes the profile's
                    // name.
                    upgradeFileSyncAccount(app, profile);
                }

                // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a failed
                // insert goes unnoticed here.
                db.insert("Account", null, AccountDAO.createContentValues(profile));
                // apply writes the preference asynchronously.
                PreferenceKeys.getSessionPreferences(ContentApplication.appCtx()).edit()
                        .putString("pref_last_accessed_account",
                                profile.getAccountId()).apply();
            }
            } finally {
                // The cursor is closed even when migration throws partway through.
                cursor.close();
            }
        }
        return ret;
    }

    private static int getPasscodeDelay(Cursor cursor) {
        // A missing PASSTIME column gives 0.
        int idx = cursor.getColumnIndex("PASSTIME");
        int ret = 0;
        if (idx >= 0) {
            ret = cursor.getInt(idx);
        }
        return ret;
    }

    private static String getPasscodeString(Cursor cursor) {
        // A missing PASSCODE column gives null, which the blank check then skips.
        int idx = cursor.getColumnIndex("PASSCODE");
        String ret = null;
        if (idx >= 0) {
            ret = cursor.getString(idx);
        }
        return ret;
    }

    private static String getOfflineEncryptionKey(Cursor cursor) {
        int idx = cursor.getColumnIndex("OFFLINE_KEY");
        return cursor.getString(idx);
    }

    private static Crypto.CipherType getCipherType(Cursor cursor) {
        int idx = cursor.getColumnIndex("CIPHER_TYPE");
        // The stored integer is an ordinal, so 1 maps to the second CipherType constant;
        // reordering the enum would change which cipher each stored row maps to.
        return Crypto.CipherType.values()[cursor.getInt(idx)];
    }
    private static String getCipherIV(Cursor cursor) {
        int idx = cursor.getColumnIndex("CIPHER_IV");
        return cursor.getString(idx);
    }

    private static void upgradeFileSyncAccount(Context context, ConnectionProfile profile) {
        LOG.log(Level.INFO, "Starting upgradeFileSyncAccount");

        AccountManager accountManager =
                (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // Only the first account of this type is considered.
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        // get sync settings from the old account, if any
        Account existingAccount = (accounts.length > 0) ? accounts[0] : null;
        if (existingAccount == null) {
            LOG.log(Level.INFO, "No existing sync account to upgrade");
            return;
        }
        String authority = InternalFilesContentProvider.getAuthority();
        boolean autoSync;
        long syncFreq;
        boolean synced;
        // The old account's settings are copied only when the Android KeyStore is available;
        // otherwise the new account gets no automatic or periodic sync here.
        if (Crypto.isAndroidKeyStoreAvailable()) {
            autoSync = ContentResolver.getSyncAutomatically(existingAccount, authority);
            syncFreq = getSyncFrequency(existingAccount, authority);
            synced = true;
        } else {
            synced = false;
            autoSync = false;
            syncFreq = DEFAULT_PREF_SYNC_FREQ;
        }
        // The old account is removed before the replacement of the same type is added.
        accountManager.removeAccount(existingAccount, null, null);

        // now re-create the account
        String accountName = profile.getName();
        Account newAccount = new Account(accountName, ACCOUNT_TYPE);
        Bundle userData = new Bundle();
        // This extra links the system sync account to the migrated profile by its account id.
        userData.putString("oracle.wcc.intent.extra.ACCOUNT_ID",
                profile.getAccountId());
        // now add the new account
        if (!accountManager.addAccountExplicitly(newAccount, null, userData)) {
            // addAccountExplicitly returns false when the account can't be added, and in that case
            // no sync settings are applied.
            LOG.log(Level.SEVERE, "Error creating file sync adapter account");
        } else if (synced) {
            // set sync settings on the new account
            ContentResolver.setSyncAutomatically(newAccount, authority, autoSync);
            // The period is in seconds, and the sync is registered with an empty extras bundle.
            ContentResolver.addPeriodicSync(newAccount, authority, new Bundle(), syncFreq);
        }
    }

    private static long getSyncFrequency(Account account, String authority) {
        List<PeriodicSync> periodicSyncs =  ContentResolver.getPeriodicSyncs(account, authority);
        long ret = DEFAULT_PREF_SYNC_FREQ;
        // Only the first periodic sync's period is used; with none the result is 86400 seconds.
        if (periodicSyncs.size() > 0) {
            PeriodicSync sync = periodicSyncs.get(0);
            ret = sync.period;
        }
        return ret;
    }
}
