/*
 * Keeps the Account rows and an in-memory map of ConnectionProfile objects, keyed by account id,
 * in step. initCache, called directly or through initCacheAsync on the database executor, loads
 * every row once; get, getAccounts and delete(String) throw until it has run, while query reads
 * one row straight from the database. insert, update and the deletes write the database first,
 * then change the map under its lock, then notify observers of the account URIs through the
 * ContentResolver. instance and createContentValues convert between a cursor row and a profile, so
 * they must agree on column names and encodings.
 */
package com.oracle.content.mobile.android.database.account;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ActionUri;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.database.ContentDatabaseHelper;
import com.oracle.content.mobile.android.session.ConnectionProfile;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.webcenter.sync.client.AuthenticationType;

/**
 * Data access object for retrieving and storing account information
 */
public final class AccountDAO {

	public static Uri getAllAccountsUri() {
		return ActionUri.buildAccountUri(null);
	}

	public static Uri getAccountUri(String accountId) {
		return ActionUri.buildAccountUri(accountId);
	}

	/**
	 * Matches one row by the numeric _id primary key; update and delete(ConnectionProfile) use it
	 * with the profile's getId().
	 */
	private final static String SELECTION = AccountContract.Columns._ID
			+ " = ?";

	/**
	 * Matches rows by the ACCOUNT_ID text column, which is also the cache key.
	 */
	private static final String ACCOUNT_ID_SELECTION = AccountContract.Columns.ACCOUNT_ID
			+ " = ?";

	/**
	 * Shared by every static method and also used as the lock object, so every read or write of
	 * its entries happens inside synchronized (cache).
	 */
	private final static Map<String, ConnectionProfile> cache = new HashMap<>(
			1);

	/**
	 * The field is volatile, so a thread that sees true also sees the map filled by the thread
	 * that set it. This lets initCacheAsync and checkInitialized read the flag without taking the
	 * lock.
	 */
	private static volatile boolean cacheInitialized = false;

	public static void initCache() {
		synchronized (cache) {
			/*
			 * check again, to avoid checkandrun problem
			 */
			if (cacheInitialized) {
				return;
			}
			final SQLiteDatabase db = ContentDatabaseHelper.getInstance()
					.getReadableDatabase();
			Cursor c = null;
			try {
				c = db.query(AccountContract.TABLE_NAME, null, null, null, null,
						null, null);
				// Each row becomes a profile; if two rows share an ACCOUNT_ID, the later one
				// replaces the earlier one in the map.
				while (c != null && c.moveToNext()) {
					final ConnectionProfile cp = instance(c);
					cache.put(cp.getAccountId(), cp);
				}
				// Set only after every row has been read. If the query throws, the flag stays
				// false and a later call retries, while the finally block still closes the cursor.
				cacheInitialized = true;
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	/**
	 * Returns true only when the cache is already loaded; otherwise it queues initCache and
	 * returns false at once, before loading ends. Repeated calls in that window queue more tasks,
	 * but each later task returns early on the flag check inside initCache.
	 */
	public static boolean initCacheAsync() {
		if (cacheInitialized) {
			return true;
		}
		ContentDatabaseHelper.dbExecutor().submit(new Runnable() {

			@Override
			public void run() {
				initCache();
			}
		});
		return false;
	}

	public static boolean isInitialized() {
		return cacheInitialized;
	}

	/**
	 * Guards the readers that use only the cache, so they throw IllegalStateException instead of
	 * returning an empty or partial view before initCache finishes.
	 */
	private static void checkInitialized() {
		if (!cacheInitialized) {
			throw new IllegalStateException("Account cache not initialized");
		}
	}

	private static AccountNameComparator accountNameComparator = new AccountNameComparator();

	/**
	 * Copies the values under the lock, then sorts the copy by display name after releasing it.
	 * The caller can change the returned list without touching the cache, and the sort does not
	 * block other cache users.
	 */
	public static List<ConnectionProfile> getAccounts() {
		checkInitialized();
		final List<ConnectionProfile> list;
		synchronized (cache) {
			list = new ArrayList<>(cache.size());
			for (ConnectionProfile cp : cache.values()) {
				list.add(cp);
			}
		}
		Collections.sort(list, accountNameComparator);
		return list;
	}

	/**
	 * Returns null when no cached profile has that account id.
	 */
	public static ConnectionProfile get(String accountId) {
		checkInitialized();
		synchronized (cache) {
			return cache.get(accountId);
		}
	}

	/**
	 * Reads the database directly, needs no cache initialisation and leaves the cache untouched.
	 * It returns a new profile built from the first matching row, or null when no row matches.
	 */
	public static ConnectionProfile query(String accountId) {
		final SQLiteDatabase db = ContentDatabaseHelper.getInstance()
				.getReadableDatabase();
		Cursor c = null;
		ConnectionProfile cp = null;
		try {
			c = db.query(AccountContract.TABLE_NAME, null, ACCOUNT_ID_SELECTION,
					new String[] { accountId }, null, null, null);
			if (c != null && c.moveToFirst()) {
				cp = AccountDAO.instance(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return cp;
	}

	public static void insert(ConnectionProfile cp) {
		final ContentValues cv = createContentValues(cp);
		final SQLiteDatabase db = ContentDatabaseHelper.getInstance()
				.getWritableDatabase();
		// SQLiteDatabase.insert returns the new rowid, which becomes the profile's _ID for later
		// update and delete calls; on error it returns -1.
		final long id = db.insert(AccountContract.TABLE_NAME, null, cv);
		cp.setId(id);
		synchronized (cache) {
			// keep the password in memory only if it is saved
			if (!cp.isPasswordSaved()) {
				cp.setPassword(null);
			}
			// The caller's own object becomes the cached entry, so later changes to it show up
			// through get and getAccounts.
			cache.put(cp.getAccountId(), cp);
		}
		final Context ctx = ContentApplication.appCtx();
		final ContentResolver resolver = ctx.getContentResolver();
		// Only the all-accounts URI is notified here; update also notifies the per-account URI.
		resolver.notifyChange(getAllAccountsUri(), null);
	}

	public static void update(ConnectionProfile cp) {
		final ContentValues cv = createContentValues(cp);
		final SQLiteDatabase database = ContentDatabaseHelper.getInstance()
				.getWritableDatabase();
		// The row is found by _id while the cache is keyed by account id, so cp must carry the id
		// of a stored row, as set by insert or read by instance.
		database.update(AccountContract.TABLE_NAME, cv, SELECTION,
				new String[] { Long.toString(cp.getId()) });
		synchronized (cache) {
			cache.put(cp.getAccountId(), cp);
		}
		final Context ctx = ContentApplication.appCtx();
		final ContentResolver resolver = ctx.getContentResolver();
		resolver.notifyChange(getAllAccountsUri(), null);
		// also notify by account ID
		resolver.notifyChange(getAccountUri(cp.getAccountId()), null);
	}

	public static void delete(ConnectionProfile cp) {
		// A profile that was never inserted has no row, so only its cache entry is removed;
		// observers are notified either way.
		if (!cp.isNewAccount()) {
			final SQLiteDatabase database = ContentDatabaseHelper
					.getInstance().getWritableDatabase();
			database.delete(AccountContract.TABLE_NAME,
					SELECTION, new String[] { Long.toString(cp.getId()) });
		}
		synchronized (cache) {
			cache.remove(cp.getAccountId());
		}
		final Context ctx = ContentApplication.appCtx();
		final ContentResolver resolver = ctx.getContentResolver();
		resolver.notifyChange(getAllAccountsUri(), null);
	}

	/**
	 * The argument is an account id, not the _id. The lookup goes through get, so this throws
	 * IllegalStateException before the cache is loaded and does nothing when the id is unknown.
	 */
	public static void delete(String id) {
		final ConnectionProfile cp = get(id);
		if (cp != null) {
			delete(cp);
		}
	}

	/**
	 * Removes every row and empties the map but leaves cacheInitialized unchanged, so get and
	 * getAccounts keep working and return nothing.
	 */
	public static void deleteAll() {
		final SQLiteDatabase database = ContentDatabaseHelper.getInstance()
				.getWritableDatabase();
		database.delete(AccountContract.TABLE_NAME, null, null);
		synchronized (cache) {
			cache.clear();
		}
		final Context ctx = ContentApplication.appCtx();
		final ContentResolver resolver = ctx.getContentResolver();
		resolver.notifyChange(getAllAccountsUri(), null);
	}

	/**
	 * Queues update on the database executor and returns before the write. The profile is read
	 * when the task runs, so changes made to it before then are included.
	 */
	public static void updateAccountAsync(final ConnectionProfile account) {
		ContentDatabaseHelper.dbExecutor().submit(new Runnable() {

			@Override
			public void run() {
				update(account);
			}

		});
	}

	private static class AccountNameComparator implements
			Comparator<ConnectionProfile> {

		/**
		 * PRIMARY strength compares base letters only, so names that differ just in case or
		 * accents compare equal. The collator uses the default locale and is created anew for each
		 * comparison.
		 */
		@Override
		public int compare(ConnectionProfile cp1, ConnectionProfile cp2) {
			final Collator collator = Collator.getInstance();
			collator.setStrength(Collator.PRIMARY);
			return collator.compare(cp1.getName(), cp2.getName());
		}

	}

    /**
     * Counts the cached profiles without the lock or the initialisation check. With 0 it returns
     * the application name alone; with 2 accounts it returns that name, a space and 3.
     * MessageFormat formats the number for the default locale, so 1000 may appear with a grouping
     * separator.
     */
    public static String generateNewAccountName(Context context) {
        final String name = context.getString(R.string.application_name);
        final int size = cache.size();
        if (size > 0) {
            return MessageFormat.format("{0} {1}", name, size + 1);
        }
        return name;
    }

	/**
	 * Builds a profile from the cursor's current row, so the cursor must include every column read
	 * here; only getDeviceId checks for a missing column. The stored password goes to
	 * setEncryptedPassword, matching createContentValues, which writes getEncryptedPassword.
	 */
	public static ConnectionProfile instance(Cursor c) {
		final ConnectionProfile cp = new ConnectionProfile();

		cp.setId(getId(c));
		cp.setAccountId(getAccountId(c));
		cp.setName(getDisplayName(c));
		cp.setEncryptedPassword(getPassword(c));
		cp.setUsername(getUserName(c));
		cp.setConnectionUri(getConnectionUri(c));
		cp.setDeviceId(getDeviceId(c));
		cp.setDeviceName(getDeviceName(c));
		cp.setLastAccessTime(getLastAccessTime(c));
		cp.setLastSyncTime(getLastSyncTime(c));
		cp.setLastSuccessFullSyncTime(getLastSuccessFullSyncTime(c));
		cp.setSyncMessage(getSyncMessage(c));
		cp.setAutoSyncFlags(getAutoSyncFlags(c));
		cp.setAuthenticationType(getAuthenticationType(c));
		cp.setAuthenticationId(getAuthenticationId(c));
		cp.setUserId(getUserId(c));
		cp.setCredentialRefreshTime(getCredentialsRefreshTime(c));

		return cp;
	}

	private static String getAuthenticationId(Cursor c) {
		return c.getString(c.getColumnIndex(AccountContract.Columns.AUTH_ID));
	}

	/**
	 * Enum.valueOf throws IllegalArgumentException for a name with no matching constant, so the
	 * stored value must be a name written by createContentValues.
	 */
	private static AuthenticationType getAuthenticationType(Cursor c) {
		return AuthenticationType.valueOf(c.getString(c
				.getColumnIndex(AccountContract.Columns.AUTH_TYPE)));
	}
	
	private static long getCredentialsRefreshTime(Cursor c) {
		return c.getLong(c
				.getColumnIndex(AccountContract.Columns.AUTH_REFRESH));
	}

	public static long getId(Cursor c) {
		return c.getLong(c.getColumnIndex(AccountContract.Columns._ID));
	}

	public static String getAccountId(Cursor c) {
		return c.getString(c
				.getColumnIndex(AccountContract.Columns.ACCOUNT_ID));
	}

	public static ConnectionProfile.ServerType getServerType(Cursor c) {
		return ConnectionProfile.ServerType.valueOf(c.getString(c
				.getColumnIndex(AccountContract.Columns.SERVER_TYPE)));
	}

	public static String getDisplayName(Cursor c) {
		return c.getString(c
				.getColumnIndex(AccountContract.Columns.DISPLAY_NAME));
	}

	public static String getUserName(Cursor c) {
		return c.getString(c.getColumnIndex(AccountContract.Columns.USERNAME));
	}

	public static String getPassword(Cursor c) {
		return c.getString(c.getColumnIndex(AccountContract.Columns.PASSWORD));
	}

	public static String getConnectionUri(Cursor c) {
		final String uri = c.getString(c
				.getColumnIndex(AccountContract.Columns.CONNECTION_URI));
		return uri.startsWith("http://") || uri.startsWith("https://") ? uri
				: "https://" + uri;
	}

	public static String getDeviceId(Cursor c) {
		// getColumnIndex returns -1 when the cursor has no such column, and this getter then
		// returns null instead of failing.
		final int index = c.getColumnIndex(AccountContract.Columns.DEVICE_ID);
		return index >= 0 ? c.getString(index) : null;
	}

	public static String getDeviceName(Cursor c) {
		return c.getString(c
				.getColumnIndex(AccountContract.Columns.DEVICE_NAME));
	}

	public static Calendar getLastAccessTime(Cursor c) {
		final long time = c
				.getLong(c
						.getColumnIndex(AccountContract.Columns.LAST_ACCESS_TIMESTAMP));
		// Calendar.getInstance uses the default time zone and locale; the stored value is epoch
		// milliseconds.
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return cal;
	}

	public static long getLastSyncTime(Cursor c) {
		return c.getLong(c
				.getColumnIndex(AccountContract.Columns.LAST_SYNC_TIMESTAMP));
	}

	public static long getLastSuccessFullSyncTime(Cursor c) {
		return c.getLong(c
				.getColumnIndex(AccountContract.Columns.LAST_SUCCESS_FULL_SYNC_TIMESTAMP));
	}

	public static String getSyncMessage(Cursor c) {
		return c.getString(c
				.getColumnIndex(AccountContract.Columns.SYNC_MESSAGE));
	}

	/**
	 * The value comes from the SYNC_ON_WIFI_ONLY column and is a bit set that can hold
	 * AccountContract.SYNC_ON_WIFI_ONLY (512) and AUTO_SYNC_LT_V43 (1024); for example, 1536 means
	 * both are set.
	 */
	public static int getAutoSyncFlags(Cursor c) {
		return c.getInt(c
				.getColumnIndex(AccountContract.Columns.AUTO_SYNC_FLAGS));
	}

	public static String getUserId(Cursor c) {
		return c.getString(c.getColumnIndex(AccountContract.Columns.USER_ID));
	}

	public static ContentValues createContentValues(ConnectionProfile cp) {
		final ContentValues cv = new ContentValues();

		// Leaving out _id for a new account lets AUTOINCREMENT assign it on insert; for an
		// existing account the same id is written back.
		if (!cp.isNewAccount()) {
			cv.put(AccountContract.Columns._ID, cp.getId());
		}
		cv.put(AccountContract.Columns.ACCOUNT_ID, cp.getAccountId());
		// Enums are stored by name(), and getServerType and getAuthenticationType turn them back
		// with valueOf, so renaming a ServerType or AuthenticationType constant leaves older rows
		// unreadable by those getters.
		cv.put(AccountContract.Columns.SERVER_TYPE, cp.getServerType().name());
		cv.put(AccountContract.Columns.DISPLAY_NAME, cp.getName());
		cv.put(AccountContract.Columns.USERNAME, cp.getUsername());
		// When the password is not saved, the column is set to NULL, so an update also wipes any
		// previously stored password.
		if (cp.isPasswordSaved()) {
			cv.put(AccountContract.Columns.PASSWORD,
					cp.getEncryptedPassword());
		} else {
			cv.putNull(AccountContract.Columns.PASSWORD);
		}
		cv.put(AccountContract.Columns.CONNECTION_URI, cp.getConnectionUri());
		cv.put(AccountContract.Columns.DEVICE_ID, cp.getDeviceId());
		cv.put(AccountContract.Columns.DEVICE_NAME, cp.getDeviceName());
		// With no last access time, the column is left out of the values: an insert leaves it NULL
		// and an update keeps the stored timestamp.
		if (cp.getLastAccessTime() != null) {
			cv.put(AccountContract.Columns.LAST_ACCESS_TIMESTAMP,
					cp.getLastAccessTime().getTimeInMillis());
		}

		cv.put(AccountContract.Columns.LAST_SYNC_TIMESTAMP, cp.getLastSyncTime());

		cv.put(AccountContract.Columns.LAST_SUCCESS_FULL_SYNC_TIMESTAMP,
				cp.getLastSuccessFullSyncTime());

		cv.put(AccountContract.Columns.SYNC_MESSAGE, cp.getSyncMessage());

		cv.put(AccountContract.Columns.AUTO_SYNC_FLAGS,
				cp.getAutoSyncFlags());
		
		cv.put(AccountContract.Columns.AUTH_TYPE, cp.getAuthenticationType().name());
		cv.put(AccountContract.Columns.AUTH_ID, cp.getAuthenticationId());
		// Written from getAuthenticationRefreshTime and read back in instance through
		// setCredentialRefreshTime.
		cv.put(AccountContract.Columns.AUTH_REFRESH, cp.getAuthenticationRefreshTime());

		cv.put(AccountContract.Columns.USER_ID, cp.getUserId());

		return cv;
	}
}
