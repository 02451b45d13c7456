/*
 * Opens the app's SQLite database through one shared helper, created lazily from the application
 * context. On first creation it builds the schema by handing the database to the account and
 * offline-files contracts. On a version change it migrates older databases by running the
 * registered upgrade scripts in version order. It also exposes a single-thread executor for
 * queuing database work.
 */
package com.oracle.content.mobile.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.database.account.AccountContract;
import com.oracle.content.mobile.android.database.offline.InternalFilesContract;
import com.oracle.content.mobile.android.database.upgrade.UpgradeScript10;
import com.oracle.content.mobile.android.database.upgrade.UpgradeScript11;
import com.oracle.content.mobile.android.database.upgrade.UpgradeScript12;
import com.oracle.content.mobile.android.database.upgrade.UpgradeScript13;
import com.oracle.content.mobile.android.database.upgrade.UpgradeScript7;
import com.oracle.content.mobile.android.database.upgrade.UpgradeScript9;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ContentDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade, which runs only scripts registered below. A version with no
     * entry, such as 8, is skipped.
     */
    static final int DATABASE_VERSION = 13;
    private static ContentDatabaseHelper instance;
    private static final String DATABASE_NAME = "oracle.athena.db";

    public interface UpgradeScript {
        void onUpgrade(SQLiteDatabase db);
    }

    /**
     * Keyed by the version each script upgrades to. get returns null for versions with no script.
     */
    private static final SparseArray<UpgradeScript> s_upgradeScripts = new SparseArray<UpgradeScript>();
    static {
        s_upgradeScripts.append(7, new UpgradeScript7());
        s_upgradeScripts.append(9, new UpgradeScript9());
        s_upgradeScripts.append(10, new UpgradeScript10());
        s_upgradeScripts.append(11, new UpgradeScript11());
        s_upgradeScripts.append(12, new UpgradeScript12());
        s_upgradeScripts.append(13, new UpgradeScript13());
    }

    private ContentDatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized, so racing first calls still construct a single helper.
     */
    public static synchronized ContentDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new ContentDatabaseHelper(ContentApplication.appCtx());
        }
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        AccountContract.onCreate(db);
        InternalFilesContract.onCreate(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
        // Run every registered upgrade script after the old version up to the new version
        while (++oldVersion <= newVersion) {
            // The pre-increment starts after the old version and includes the new one. From 8 to
            // 13 it visits 9 through 13, and from 6 it visits 7 through 13, finding nothing at 8.
            final UpgradeScript s = s_upgradeScripts.get(oldVersion);
            if (s != null) {
                s.onUpgrade(db);
            }
        }
    }

    /**
     * Tasks run one at a time in submission order, so queued database operations never overlap.
     */
    private static final ExecutorService s_dbExecutor = Executors.newSingleThreadExecutor();

    /**
     * Returns the dedicated single-threaded executor service for database operations.
     */
    public static ExecutorService dbExecutor() {
        return s_dbExecutor;
    }
}
