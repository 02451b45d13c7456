/*
 * Adds cipher columns to the Account table and sync, flag, ETag and cipher columns to the
 * OfflineFile table, then rewrites offline-file rows whose stored ID or revision ID do not match
 * their serialized item. Each ALTER sits in its own try block, so one failure (SQLite rejects
 * adding a column that already exists) is logged and the remaining steps still run. The migration
 * reads every OfflineFile row into memory and closes the cursor before any writes begin. All
 * updates are then applied inside one transaction.
 */
package com.oracle.content.mobile.android.database.upgrade;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.oracle.content.mobile.android.database.ContentDatabaseHelper;
import com.oracle.content.mobile.android.database.offline.OfflineFilesDAO;
import com.oracle.content.mobile.android.database.offline.OfflineSerializer;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.Crypto;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.File;

import org.apache.commons.lang.StringUtils;

/**
 * This class is responsible for script 9 in the progression for the database upgrade. It adds the
 * cipher, sync and etag columns and migrates the ids and revision ids of the offline files.
 */
public final class UpgradeScript9 implements ContentDatabaseHelper.UpgradeScript {

    private static final Logger LOG = LogUtil.getLogger(UpgradeScript9.class);

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        // Add new columns to Accounts Table
        Log.i("WCC", "Upgrading database to version 9");
        try {
            // Existing accounts get the ordinal of OLD_MASTER_CIPHER as their stored cipher type,
            // so the meaning of this column depends on the declaration order of CipherType;
            // reordering that enum changes what every defaulted row means.
            db.execSQL("ALTER TABLE Account ADD COLUMN CIPHER_TYPE INTEGER NOT NULL DEFAULT "
                    + Crypto.CipherType.OLD_MASTER_CIPHER.ordinal() + ";");
            // CIPHER_IV is nullable with no default, and it shares a try block with CIPHER_TYPE,
            // so if the first ALTER throws this one is never attempted.
            String script = "ALTER TABLE Account ADD COLUMN CIPHER_IV TEXT;";
            db.execSQL(script);
        }
        catch (SQLiteException exp) {
            LOG.log(Level.WARNING, "SQL error adding CIPHER columns to accounts table", exp);
        }
        try {
            String script = "ALTER TABLE OfflineFile ADD COLUMN SYNC_IN_PROGRESS INTEGER NOT NULL DEFAULT 0;";
            db.execSQL(script);
        }
        catch (SQLiteException exp) {
            LOG.log(Level.WARNING, "SQL error adding SYNC_IN_PROGRESS column", exp);
        }
        try {
            String script = "ALTER TABLE OfflineFile ADD COLUMN FLAGS INTEGER NOT NULL DEFAULT 0;";
            db.execSQL(script);
        }
        catch (SQLException exp) {
            LOG.log(Level.WARNING, "SQL error adding FLAGS column", exp);
        }
        try {
            String script = "ALTER TABLE OfflineFile ADD COLUMN ETAG TEXT;";
            db.execSQL(script);
        }
        catch (SQLException exp) {
            LOG.log(Level.WARNING, "SQL error adding ETAG column", exp);
        }
        try {
            // Existing offline files default to the OLD_STREAM_CIPHER ordinal, a different cipher
            // type from the one given to accounts above.
            db.execSQL("ALTER TABLE OfflineFile ADD COLUMN CIPHER_TYPE INTEGER NOT NULL DEFAULT "
                    + Crypto.CipherType.OLD_STREAM_CIPHER.ordinal() + ";");
        }
        catch (SQLiteException exp) {
            LOG.log(Level.WARNING, "SQL error adding CIPHER_TYPE column to offline files table",
                    exp);
        }
        // Runs even when some of the column changes above failed, since every failure is caught
        // and only logged.
        migrateOfflineData(db);
    }

    /**
     * Separate the Id and RevisionId stuff to not confuse files and versions.
     */
    private void migrateOfflineData(SQLiteDatabase database) {

        LOG.log(Level.INFO, "Migrating offline data");
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("OfflineFile");
        // With all nulls the query selects every column of every OfflineFile row, with no filter
        // or ordering.
        Cursor queryCursor = builder.query(database, null, null, null, null, null, null);

        int rows = 0;
        List<File> itemsToUpdate = new ArrayList<File>(10);
        if (queryCursor != null) {
            try {
            while (queryCursor.moveToNext()) {
                rows++;

                String id = OfflineFilesDAO.getId(queryCursor);
                String revisionId = OfflineFilesDAO.getLocalRevisionId(queryCursor);
                String serializedForm = OfflineFilesDAO.getSerializedForm(queryCursor);
                File item = null;
                try {
                    // A row whose stored form cannot be deserialized is logged and leaves item
                    // null, so it is not migrated.
                    item = OfflineSerializer.deserialize(serializedForm);
                }
                catch (Exception e) {
                    String error = MessageFormat.format(
                            "Unable to de-serialize ''{0}''", serializedForm);
                    LOG.log(Level.SEVERE, error, e);
                }

                // Rows that cannot be de-serialized are skipped
                if (item != null && (!id.equals(item.getResolvedId()) || StringUtils.isEmpty(revisionId))) {
                    // A row is queued when its ID differs from the item's resolved id or it has no
                    // local revision id; for example a row stored under ID "a" whose item resolves
                    // to "b" is queued, while a row with ID "b" and revision "3" is left alone.
                    itemsToUpdate.add(item);
                }
            }
            }
            finally {
                // The cursor is closed before any update runs, so reading and writing never
                // overlap.
                queryCursor.close();
            }
        }

        LOG.log(Level.INFO, "Rows in table={0}", rows);
        LOG.log(Level.INFO, "Rows to update={0}", itemsToUpdate.size());

        if (itemsToUpdate.size() > 0) {
            try {
                // endTransaction in the finally block commits only if setTransactionSuccessful was
                // reached, so an exception from any update rolls back every queued change.
                database.beginTransaction();
                int updatedRows = 0;
                for (File file : itemsToUpdate) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put("ID", file.getResolvedId());
                    contentValues.put("LOCAL_REVISION_ID", file.getRevisionId());
                    // Each row is matched by the item's getId() rather than the ID read from the
                    // cursor, and both ID and LOCAL_REVISION_ID are rewritten from the
                    // deserialized item.
                    updatedRows += database.update("OfflineFile", contentValues, "ID=?", new String[] {
                            file.getId()
                    });
                }

                database.setTransactionSuccessful();
                // This count can be lower than the number of queued items when an item's getId()
                // matches no row.
                LOG.log(Level.INFO, "{0} rows updated", updatedRows);
            }
            finally {
                database.endTransaction();
            }
        }
    }
}
