/*
 * Keeps offline file records in a content provider and mirrors them in a static in-memory map
 * keyed by resource id, so status lookups avoid database queries. Instance methods wrap a
 * ContentProviderClient obtained through acquire, which the caller must free with release, and
 * they delegate to static overloads that take an explicit client. Each write changes the map only
 * after the provider call returns without throwing, and the batch writes change it only when
 * applyBatch produced a result. initCache has to run once before the map-based lookups see rows
 * that were persisted earlier. The cursor getters read back the same columns that getContentValues
 * writes.
 */
package com.oracle.content.mobile.android.database.offline;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.Crypto;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public final class OfflineFilesDAO {
	private static final Logger LOG = LogUtil.getLogger(OfflineFilesDAO.class);

	/**
	 * A local cache of the DB to speed up lookups of the offline/online status.
	 * It is kept up-to-date with lockstep operations. Keyed by resourceId.
	 */
	private static final HashMap<ResourceId, OfflineFile> cache = new HashMap<ResourceId, OfflineFile>(20);
	/**
	 * Guarded by the cache lock. It is set before the query runs, so a load that fails with
	 * RemoteException still counts as done and later initCache calls return without retrying.
	 */
	private static boolean cacheInitialized = false;

	//--------------------------------------------------------------------------
	private final ContentProviderClient providerClient;

	/**
	 * Private, so instances come only from acquire, which hands over a freshly acquired client.
	 */
	private OfflineFilesDAO(ContentProviderClient client) {
		this.providerClient = client;
	}
	
	/**
	 * The caller owns the returned client and must release it. Every call acquires a separate
	 * client for the provider authority.
	 */
	public static ContentProviderClient acquireContentProviderClient(Context context) {
		return context.getContentResolver().
			acquireContentProviderClient(InternalFilesContentProvider.getAuthority());
	}
	
	/**
	 * Each call acquires a new client. Pair it with release once the chained calls are finished.
	 */
	public static OfflineFilesDAO acquire(Context context) {
		return new OfflineFilesDAO(acquireContentProviderClient(context));
	}
	
	public void release() {
		providerClient.release();
	}

	//--------------------------------------------------------------------------
	/**
	 * @return the cached OfflineFile for the resource, or null if it is not cached.
	 */
	public static OfflineFile get(ResourceId resourceId) {
		synchronized (cache) {
			return cache.get(resourceId);
		}
	}
	
	/**
	 * @return File iff its status is SYNCED
	 */
	public static OfflineFile getSyncedFile(ResourceId resourceId) {
		OfflineFile file = get(resourceId);
		return file != null && file.isSynced() ? file : null;
	}
	
	//--------------------------------------------------------------------------
	public OfflineFilesDAO insert(OfflineFile file) {
		insert(providerClient, file);
		return this;
	}

	public OfflineFilesDAO update(OfflineFile file) {
		update(providerClient, file);
		return this;
	}
	
	/**
	 * Returns the number of batch results, which is 0 when the batch threw.
	 */
	public int update(Collection<OfflineFile> file) {
		return update(providerClient, file);
	}
	
	public OfflineFilesDAO delete(ResourceId resourceId) {
		delete(providerClient, resourceId);
		return this;
	}
	
	public int delete(Collection<ResourceId> resourceId) {
		return delete(providerClient, resourceId);
	}
	
    /**
     * <p>
     * Query all items from the DB and store them in a HashMap to speed up the
     * item status lookup.
     * </p>
     * <p>
     * The cache is static, therefore multiple instances of this helper access it.
     * </p>
     */
	public static void initCache(Context context) {
        // The load runs under the cache lock, so every other accessor blocks until all rows are in
        // the map.
        synchronized(cache) {
            if (cacheInitialized)
                return;

            cacheInitialized = true;
            
            // Uses its own client, released in the finally block, so initCache does not need a DAO
            // instance.
            ContentProviderClient client = acquireContentProviderClient(context);
            Cursor c = null;
            try {
                c = client.query(InternalFilesContentProvider.getDirectoryUri(), 
                	null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        // instance reads the cursor's current row. The loop's moveToNext is what
                        // advances the cursor.
                        OfflineFile file = instance(c);
                        cache.put(file.getResourceId(), file);
                    }
                }
            } catch (RemoteException e) {
            	LOG.log(Level.SEVERE, "Should not occur when calling a local provider", e);
			} finally {
                if (c != null)
                    c.close();
                client.release();
            }
        }		
	}
	
	//--------------------------------------------------------------------------
	public static Uri insert(ContentProviderClient client, OfflineFile file) {
		// The ID column is included for an insert, so the new row carries the file's own id.
		ContentValues values = getContentValues(file, true);
		Uri uri = null;
		try {
			uri = client.insert(InternalFilesContentProvider.getDirectoryUri(), values);
			synchronized (cache) {
				// Runs whenever insert returns, even if the returned URI is null.
				cache.put(file.getResourceId(), file);
			}			
		} catch (RemoteException e) {
			LOG.log(Level.SEVERE, "Should not occur when calling a local provider", e);
		}
		return uri;
	 }
	
	//--------------------------------------------------------------------------
	public static boolean update(ContentProviderClient client, OfflineFile file) {
		// ID is left out because the target row is already addressed by the file URI built from
		// the resource id.
		ContentValues values = getContentValues(file, false);
		int count = 0;		
		try {
			count = client.update(InternalFilesContentProvider.
			  getFileUri(file.getResourceId()), values, null, null);
			synchronized (cache) {
				// The map is updated whenever the provider call returns, regardless of how many
				// rows it reports.
				cache.put(file.getResourceId(), file);
			}
		} catch (RemoteException e) {
			LOG.log(Level.SEVERE, "Should not occur when calling a local provider", e);
		}
		// True only when the provider reports at least one changed row.
		return count > 0;
	}
	
	public static int update(ContentProviderClient client, Collection<OfflineFile> offlineFiles) {
		// Commons-lang Validate throws IllegalArgumentException for a null or empty collection
		// before any operation is built.
		Validate.notEmpty(offlineFiles);
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(offlineFiles.size());
		for (OfflineFile offlineFile : offlineFiles) {
			// Unlike the single update, each batch operation also writes the ID column, because
			// withId is true. There is one operation per file, in iteration order.
			operations.add(
			  ContentProviderOperation.newUpdate(
			    InternalFilesContentProvider.getFileUri(offlineFile.getResourceId()))
			      .withValues(getContentValues(offlineFile, true)).build()
			);
		}
		ContentProviderResult[] result = null;
		try {
			result = client.applyBatch(operations);
		} catch (Exception  e) {
			String msg = MessageFormat.format("Unable to update the offline files with IDs ''{0}''", offlineFiles.toArray());
			LOG.log(Level.SEVERE, msg, e);
		}
		// The whole batch is mirrored into the map without checking the per-operation counts in
		// result.
		if (result != null)
		synchronized (cache) {
			for (OfflineFile file : offlineFiles) {
				cache.put(file.getResourceId(), file);
			}			
		}
		// On success this equals the number of operations, which is the collection size. Example:
		// three files give 3.
		return result == null ? 0 : result.length;
	}
	
	//--------------------------------------------------------------------------
	public static boolean delete(ContentProviderClient client, ResourceId resourceId) {
		int count = 0;		
		try {
			// The row is addressed by its resource-id URI. The map entry is removed whenever the
			// call returns, even if count is 0.
			count = client.delete(InternalFilesContentProvider.getFileUri(resourceId), null, null);
			synchronized (cache) {
				cache.remove(resourceId);
			}
		} catch (RemoteException e) {
			LOG.log(Level.SEVERE, "Should not occur when calling a local provider", e);
		}
		return count > 0;
	}
	
	//--------------------------------------------------------------------------
	public static int delete(ContentProviderClient client, Collection<ResourceId> resourceIds) {
		// Rejects a null or empty id collection with IllegalArgumentException before contacting
		// the provider.
		Validate.notEmpty(resourceIds);
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (ResourceId resourceId : resourceIds) {
			operations.add(ContentProviderOperation.newDelete(InternalFilesContentProvider.getFileUri(resourceId)).build());
		}
		ContentProviderResult[] result = null;
		try {
			result = client.applyBatch(operations);
		} catch (Exception e) {
			String msg = MessageFormat.format("Unable to delete the offline files with IDs ''{0}''", resourceIds.toArray());
			LOG.log(Level.SEVERE, msg, e);
		}
		// The map entries are dropped only when the whole batch call returned. If it threw, the
		// map and database still agree because nothing was applied on this side.
		if (result != null) {
			synchronized (cache) {
				for (ResourceId resourceId : resourceIds) {
					cache.remove(resourceId);
				}
			}
		}
		return result == null ? 0 : result.length;
	}
	
	//--------------------------------------------------------------------------
	public OfflineFilesDAO deleteByAccount(String accountId) {
		try {
			// Deletes every row whose ACCOUNT_ID matches, using a bound argument. The map is then
			// filtered separately, because it has no index by account.
			providerClient.delete(InternalFilesContentProvider.getDirectoryUri(), "ACCOUNT_ID = ?", new String[] {accountId});
			deleteFromCacheByAccount(accountId);
		} catch (RemoteException e) {
			LOG.log(Level.SEVERE, "Should not occur when calling a local provider", e);
		}
		return this;
	}
	
	//--------------------------------------------------------------------------
	private static synchronized void deleteFromCacheByAccount(String accountId) {
		synchronized (cache) {
		for (Iterator<OfflineFile> iter = cache.values().iterator(); iter.hasNext();) {
			OfflineFile candidate = iter.next();
			if (StringUtils.equals(candidate.getAccountId(), accountId)) {
				iter.remove();
			}
		}
		}
	}

    //--------------------------------------------------------------------------
	public OfflineFilesDAO deleteAll() {
		try {
			// A null selection matches every row, and the map is then cleared so it still mirrors
			// the empty table.
			providerClient.delete(InternalFilesContentProvider.getDirectoryUri(), null, null);
			synchronized (cache) {
				cache.clear();
			}
		} catch (RemoteException e) {
			LOG.log(Level.SEVERE, "Should not occur when calling a local provider", e);
		}
		return this;
    }

    /**
     * @return true if this path is known to be in status 'SYNCED'
     */
	public static boolean isSyncedItem(ResourceId path) {
		OfflineFile f = get(path);
		return f != null && f.isSynced();
	}
	
	//--------------------------------------------------------------------------
	/**
	 * 
	 * @param file - data object to persist.
	 * @return new ContentValues for persisting in the DB
	 */
	private static ContentValues getContentValues(OfflineFile file, boolean withId) {
		ContentValues values = new ContentValues();
		if (withId) {
		  values.put("ID", file.getId());
		}
		values.put("ACCOUNT_ID", file.getAccountId());
		values.put("_display_name", file.getName());
		values.put("REVISION_ID", file.getRevisionId());
		Calendar timestamp = file.getTimestamp();
		// A null timestamp leaves the column out, so an update keeps the stored value and an
		// insert gets whatever the provider fills in.
		if(timestamp != null) {
			values.put("TIMESTAMP", timestamp.getTimeInMillis());
		}
		values.put("_size", file.getSize());
		values.put("_data", file.getPath());
		values.put("THUMBNAIL_URI", file.getThumbnailUri());
		values.put("OFFLINE_IV", file.getEncryptionInitialValue());
		// The stored ordinal is turned back into a constant by getCipherType through
		// values()[ordinal]. Reordering the enum constants therefore changes how existing rows are
		// read.
		values.put("CIPHER_TYPE", file.getCipherType().ordinal());
		values.put("SERIALIZED_FORM", file.getSerializedForm());
		boolean isSynced = file.isSynced();
		values.put("IS_SYNCED", isSynced ? 1 : 0);
		values.put("LOCAL_REVISION_ID", file.getLocalRevisionId());
		values.put("CHANGE_LOG_SEQ", file.getChangeLogSeq());
		// Stored by name so that getSyncStatus can restore it with valueOf.
		values.put("SYNC_STATUS", file.getSyncStatus().name());
		values.put("SYNC_IN_PROGRESS", file.isSyncInProgress() ? 1 : 0);
		values.put("SYNC_ERROR", file.getSyncError());
		values.put("FLAGS", file.getFlags());
		values.put("ETAG", file.getETag());
		return values;
	}

	//--------------------------------------------------------------------------
	/**
	 * Construct an OfflineFile based on the current record that is pointed to by c. Note,
	 * the cursor is not advanced at the end of this method.
	 * @param c - cursor 
	 * @return the OfflineFile for the current record of c.
	 */
	public static OfflineFile instance(Cursor c) {
		OfflineFile f = new OfflineFile(OfflineFilesDAO.getId(c));
		f.setAccountId(OfflineFilesDAO.getAccountId(c));
		f.setName(OfflineFilesDAO.getName(c));
		f.setRevisionId(OfflineFilesDAO.getRevisionId(c));
		f.setTimestamp(OfflineFilesDAO.getTimestamp(c));
		f.setSize(OfflineFilesDAO.getSize(c));
		f.setPath(OfflineFilesDAO.getPath(c));
		f.setThumbnailUri(OfflineFilesDAO.getThumbnailUri(c));
		f.setEncryptionInitialValue(OfflineFilesDAO.getEncryptionInitialValue(c));
		f.setCipherType(OfflineFilesDAO.getCipherType(c));
		f.setSerializedForm(OfflineFilesDAO.getSerializedForm(c));
		f.setThumbnailUri(OfflineFilesDAO.getThumbnailUri(c));
		f.setSynced(OfflineFilesDAO.isSynced(c));
		f.setLocalRevisionId(OfflineFilesDAO.getLocalRevisionId(c));
		f.setChangeLogSeq(OfflineFilesDAO.getChangeLogSeq(c));
		f.setSyncStatus(OfflineFilesDAO.getSyncStatus(c));
		f.setSyncInProgress(OfflineFilesDAO.isSyncInProgress(c));
		f.setSyncError(OfflineFilesDAO.getSyncError(c));
		f.addFlags(getFlags(c));
		f.setETag(getETag(c));
		return f;
	}
	
    //--------------------------------------------------------------------------
	public static String getId(Cursor c) {
		return c.getString(c.getColumnIndex("ID"));
	}

    //--------------------------------------------------------------------------
	public static String getAccountId(Cursor c) {
		return c.getString(c.getColumnIndex("ACCOUNT_ID"));
	}

    //--------------------------------------------------------------------------
	public static String getName(Cursor c) {
		return c.getString(c.getColumnIndex("_display_name"));
	}

    //--------------------------------------------------------------------------
	public static String getRevisionId(Cursor c) {
		return c.getString(c.getColumnIndex("REVISION_ID"));
	}

    //--------------------------------------------------------------------------
	public static Calendar getTimestamp(Cursor c) {
		// Always returns a new Calendar in the default time zone, set to the stored epoch
		// milliseconds.
		long timeInMillis = c.getLong(c.getColumnIndex("TIMESTAMP"));
		Calendar timestamp = Calendar.getInstance();
		timestamp.setTimeInMillis(timeInMillis);
		return timestamp;
	}

    //--------------------------------------------------------------------------
	public static long getSize(Cursor c) {
		return c.getLong(c.getColumnIndex("_size"));
	}

    //--------------------------------------------------------------------------
	public static String getPath(Cursor c) {
		return c.getString(c.getColumnIndex("_data"));
	}

    //--------------------------------------------------------------------------
	public static String getThumbnailUri(Cursor c) {
		return c.getString(c.getColumnIndex("THUMBNAIL_URI"));
	}

	//--------------------------------------------------------------------------
	public static String getEncryptionInitialValue(Cursor c) {
		return c.getString(c.getColumnIndex("OFFLINE_IV"));
	}
	
    //--------------------------------------------------------------------------
	public static Crypto.CipherType getCipherType(Cursor c) {
		// An ordinal outside the enum's range makes the array index throw
		// ArrayIndexOutOfBoundsException.
		int ordinal = c.getInt(c.getColumnIndex("CIPHER_TYPE"));
		return Crypto.CipherType.values()[ordinal];
	}
	
    //--------------------------------------------------------------------------
	public static String getSerializedForm(Cursor c) {
		return c.getString(c.getColumnIndex("SERIALIZED_FORM"));
	}
	
    //--------------------------------------------------------------------------
	public static boolean isSynced(Cursor c) {
		// Only the stored value 1 counts as synced, and any other integer reads as false. This
		// matches the 1/0 written by getContentValues.
		return c.getInt(c.getColumnIndex("IS_SYNCED")) == 1;
	}
	
    //--------------------------------------------------------------------------
	public static String getLocalRevisionId(Cursor c) {
		return c.getString(c.getColumnIndex("LOCAL_REVISION_ID"));
	}
	
    //--------------------------------------------------------------------------
	public static Long getChangeLogSeq(Cursor c) {
		// The result is boxed from getLong, so this never returns null.
		return c.getLong(c.getColumnIndex("CHANGE_LOG_SEQ"));
	}
	
    //--------------------------------------------------------------------------
	public static OfflineFile.SyncStatus getSyncStatus(Cursor c) {
		// A name that valueOf cannot match, or a null, lands in the catch and becomes UP_TO_DATE.
		// Example: the stored value "FOO" reads back as UP_TO_DATE.
		String status = c.getString(c.getColumnIndex("SYNC_STATUS"));
		OfflineFile.SyncStatus result;
		try {
			result = OfflineFile.SyncStatus.valueOf(status);
		} catch (Exception e) {
			result = OfflineFile.SyncStatus.UP_TO_DATE;
		}
		return result;
	}
	
    //--------------------------------------------------------------------------
	public static boolean isSyncInProgress(Cursor c) {
		return c.getInt(c.getColumnIndex("SYNC_IN_PROGRESS")) == 1;
	}

	//--------------------------------------------------------------------------
	public static String getSyncError(Cursor c) {
		return c.getString(c.getColumnIndex("SYNC_ERROR"));
	}
	
    //--------------------------------------------------------------------------
	public static int getFlags(Cursor c) {
		return c.getInt(c.getColumnIndex("FLAGS"));
	}

  //--------------------------------------------------------------------------
	public static String getETag(Cursor c) {
		return c.getString(c.getColumnIndex("ETAG"));
	}

	//--------------------------------------------------------------------------
	/**
	 * @return an instance of oracle.webcenter.sync.data.File from the provided OfflineFile
	 */
	public static File getFileFromOfflineFile(OfflineFile offlineFile) {
		// Returns null when deserialization throws. If deserialize returns null, the following
		// setServerAccountId call throws, that is caught here too, and null is returned.
		String serializedFile = offlineFile.getSerializedForm();
		File file = null;
		try {
			file = OfflineSerializer.deserialize(serializedFile);
			// The account id is copied from the record onto the deserialized object.
			file.setServerAccountId(offlineFile.getAccountId());
		} catch (Exception e) {
			String msg = MessageFormat.format("Unable to de-serialize ''{0}''", serializedFile);
			LOG.log(Level.SEVERE, msg, e);
		}
		return file;
	}
	
	//--------------------------------------------------------------------------
	public static synchronized List<OfflineFile> findFilesByAccount(String accountId) {
		List<OfflineFile> filteredFiles = new ArrayList<OfflineFile>(cache.size());
		synchronized (cache) {
		for (OfflineFile offlineFile : cache.values()) {
			if (StringUtils.equals(accountId, offlineFile.getAccountId())) {
				filteredFiles.add(offlineFile);
			}
		}
		}
		return filteredFiles;
	}
	
	//--------------------------------------------------------------------------
	public static synchronized List<OfflineFile> findFilesModifiedOnServer(String accountId) {
		List<OfflineFile> modifiedFiles = new ArrayList<OfflineFile>(cache.size());
		// The class lock is reentrant, so this nested call to another static synchronized method
		// does not block. The status filter then runs on the returned list, outside the cache
		// lock.
		List<OfflineFile> accountFiles = findFilesByAccount(accountId);
		for (OfflineFile offlineFile : accountFiles) {
			if (offlineFile.getSyncStatus().equals(OfflineFile.SyncStatus.MODIFIED_SERVER)) {
				modifiedFiles.add(offlineFile);
			}
		}
		return modifiedFiles;
	}
	
	//--------------------------------------------------------------------------
	public static synchronized List<OfflineFile> findFilesModifiedOnClient(String accountId) {
		List<OfflineFile> modifiedFiles = new ArrayList<OfflineFile>(cache.size());
		// Same two-step filter as findFilesModifiedOnServer, here keeping MODIFIED_CLIENT entries.
		List<OfflineFile> accountFiles = findFilesByAccount(accountId);
		for (OfflineFile offlineFile : accountFiles) {
			if (offlineFile.getSyncStatus().equals(OfflineFile.SyncStatus.MODIFIED_CLIENT)) {
				modifiedFiles.add(offlineFile);
			}
		}
		return modifiedFiles;
	}

	//--------------------------------------------------------------------------
	public static synchronized boolean filesModifiedOnClient(String accountId) {
		boolean result = false;
		synchronized (cache) {
		// A single pass under the cache lock that stops at the first match for the account with
		// MODIFIED_CLIENT status. No list is built, unlike findFilesModifiedOnClient.
		for (OfflineFile offlineFile : cache.values()) {
			if (StringUtils.equals(accountId, offlineFile.getAccountId()) &&
					offlineFile.getSyncStatus().equals(OfflineFile.SyncStatus.MODIFIED_CLIENT)) {
				result = true;
				break;
			}
		}
		}
		return result;
	}
}
