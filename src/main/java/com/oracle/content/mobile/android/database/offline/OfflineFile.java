package com.oracle.content.mobile.android.database.offline;

import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.Crypto;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;

import org.json.JSONException;

/**
 * Holds the information about the synced files. The file SERIALIZED_FORM will
 * contain the Item metadata in JSON format from the repository.
 */
public final class OfflineFile {

    private static final Logger LOG = LogUtil.getLogger(OfflineFile.class);

    /**
     * The schema default 'UP_TO_DATE' is this constant's name. Keep the two equal if the status is
     * stored by name.
     */
    public enum SyncStatus { UP_TO_DATE, MODIFIED_SERVER, MODIFIED_CLIENT }

    /**
     * This is set only by the constructors; update(File) never changes it.
     */
    private final String id;

    /**
     * Account id of the repository from which this file was downloaded.
     */
    private String accountId;

    /**
     * Display name of the file.
     */
    private String name;

    /**
     * Revision id of the file.
     */
    private String revisionId;

    /**
     * Time stamp of the file.
     */
    private Calendar timestamp;

    /**
     * Size of the file.
     */
    private long size = 0;

    /**
     * The file system path where the downloaded file is located on this device.
     */
    private String path;

    /**
     * The uri of a local thumbnail of the file.
     */
    private String thumbnailUri;

    /**
     * The initial value used with the encryption algorithm used to encrypt the file.
     */
    private String offlineIv;

    /**
     * Indicates what cipher was used to encrypt the file.
     */
    private Crypto.CipherType cipherType = Crypto.CipherType.AES_CIPHER;

    /**
     * The JSON representation of the file metadata.
     */
    private String serializedForm;

    /**
     * Whether this file has been successfully synced.
     */
    private boolean synced = false;

    /**
     * Local revision id of the file.
     */
    private String localRevisionId;

    /**
     * The sync status of the file.
     */
    private SyncStatus syncStatus = SyncStatus.UP_TO_DATE;

    /**
     * When the flag is set, the file is being synced.
     */
    private boolean syncInProgress = false;

    /**
     * The sync failure reason when a file fails to sync.
     */
    private String syncError;

    /**
     * The flag that indicates permissions associated with this item.
     */
    private int flags = 0;
    /**
     * These are separate bits, so both can be OR-ed into flags: 0x200 | 0x400 = 0x600.
     */
    public static final int FLAG_UPDATE_PERMISSION = 0x200;
    public static final int FLAG_DELETE_PERMISSION = 0x400;

    /**
     * Changelog sequence number of the file.
     */
    private Long changeLogSeq;

    /**
     * The HTTP {@code ETag} for the file.
     */
    private String etag;

    private ResourceId resourceId;

    /**
     * All other fields keep their defaults. The account id stays null until setAccountId is
     * called.
     */
    public OfflineFile(String resolvedId) {
        this.id = resolvedId;
    }

    public OfflineFile(File file) {
        this.id = file.getResolvedId();
        update(file);
    }

    public void update(File file) {
        this.accountId = file.getServerAccountId();
        this.name = file.getName();
        this.revisionId = file.getRevisionId();
        this.size = file.getSize();
        // Each permission bit is set or cleared to match the current capability.
        if(file.getCapability(CapabilityEnum.UPDATE))
            addFlags(FLAG_UPDATE_PERMISSION);
        else
            this.flags &= ~FLAG_UPDATE_PERMISSION;
        if(file.getCapability(CapabilityEnum.DELETE))
            addFlags(FLAG_DELETE_PERMISSION);
        else
            this.flags &= ~FLAG_DELETE_PERMISSION;

        // Serialize the Item object to persist in the database.
        try {
            // The fields above are already overwritten when serialization fails. The failure is
            // logged and rethrown unchecked.
            this.serializedForm = OfflineSerializer.serialize(file);
        } catch (JSONException e) {
            String msg = MessageFormat.format("Unable to serialize item id ''{0}''", file.getId());
            LOG.log(Level.SEVERE, msg, e);
            throw new RuntimeException(e);
        }
    }

    public String getId() {
        return id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRevisionId() {
        return revisionId;
    }

    public void setRevisionId(String revisionId) {
        this.revisionId = revisionId;
    }

    public Calendar getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Calendar timestamp) {
        this.timestamp = timestamp;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnailUri() {
        return thumbnailUri;
    }

    public void setThumbnailUri(String thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    /**
     * This accessor's name differs from the field offlineIv and the column OFFLINE_IV.
     */
    public String getEncryptionInitialValue() {
        return offlineIv;
    }

    public void setEncryptionInitialValue(String offlineIv) {
        this.offlineIv = offlineIv;
    }

    public Crypto.CipherType getCipherType() {
        return cipherType;
    }

    public void setCipherType(Crypto.CipherType cipherType) {
        this.cipherType = cipherType;
    }

    public String getSerializedForm() {
        return serializedForm;
    }

    public void setSerializedForm(String serializedForm) {
        this.serializedForm = serializedForm;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public String getLocalRevisionId() {
        return localRevisionId;
    }

    public void setLocalRevisionId(String localRevisionId) {
        this.localRevisionId = localRevisionId;
    }

    public Long getChangeLogSeq() {
        return changeLogSeq;
    }

    public void setChangeLogSeq(Long changeLogSeq) {
        this.changeLogSeq = changeLogSeq;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public boolean isSyncInProgress() {
        return syncInProgress;
    }

    public void setSyncInProgress(boolean syncInProgress) {
        this.syncInProgress = syncInProgress;
    }

    public String getSyncError() {
        return syncError;
    }

    public void setSyncError(String error) {
        this.syncError = error;
    }

    /**
     * Every bit of the mask must be set. With flags 0x200, checking 0x600 is false, and checking 0
     * is always true.
     */
    public boolean checkFlag(int flag) {
        return ((flags & flag) == flag);
    }

    public int getFlags() {
        return flags;
    }

    public void addFlags(int flags) {
        this.flags = this.flags | flags;
    }

    public String getETag() {
        return etag;
    }

    public void setETag(String eTag) {
        this.etag = eTag;
    }

    public ResourceId getResourceId() {
        // The value is cached on first use. A later setAccountId or update does not change the
        // returned ResourceId.
        if(resourceId == null) {
            resourceId = new ResourceId(accountId, id);
        }
        return resourceId;
    }
}
