/*
 * Holds one item to upload, either a Uri (a file or content provider entry) or in-memory text with
 * a name and MIME type, plus its target parent, description, metadata and conflict handling. Name,
 * MIME type and size are filled in lazily on first request: file Uris are read from the
 * filesystem, other Uris are queried through the application ContentResolver, and each result is
 * cached in its field. getStream opens the data once and returns that same stream afterwards.
 * Parceling carries size, name, description, MIME type, Uri, parent, text and metadata only, so
 * fileId, revisionId, etag, the cached stream and the conflict method come back as null or their
 * defaults.
 */
package com.oracle.content.mobile.android.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.util.MimeTypeUtil;
import com.oracle.content.mobile.api.ResourceIdParcelable;
import com.oracle.mobile.android.log.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Represents a file with resource identifier, file name, content URL, optional description, is a
 * file new or a new version of the existing file
 *
 */
public final class UploadFileData implements Parcelable {
    /**
     * Compared with the Uri authority in isSizeReliable; sizes reported by either of these two
     * providers are not trusted.
     */
    private static final String MEDIA_DOCUMENTS_PROVIDER_AUTHORITY = "com.android.providers.media.documents";

    private static final String MEDIA_CONTENT_PROVIDER_AUTHORITY = "media";

    private static final Logger LOG = LogUtil.getLogger(UploadFileData.class);

    /**
     * Zero means not yet known and makes getDataSize look it up; -1 is stored when a content query
     * yields no row.
     */
    private long dataSize = 0;

    private String fileName;

    private String description;

    private String mimeType;

    private final Uri uri;

    private ResourceId parentResourceId;

    private final String fileId;

    private final String revisionId;

    private final String etag;

    private final String textData;

    /**
     * Cached by getStream, so later calls hand back the same partly or fully consumed stream
     * rather than a fresh one.
     */
    private InputStream stream;

    private HashMap<String, String> metaData;

    /**
     * Defaults to ReviseDuplicates unless set; it is not parceled, so a copy rebuilt from a Parcel
     * has this default again.
     */
    private ConflictResolutionMethod conflictResolutionMethod =
            ConflictResolutionMethod.ReviseDuplicates;

    /**
     * Creates the instance for upload dialog
     */
    public UploadFileData(Uri uri, String contentMimeType) {
        // Only the Uri is required; a null or wildcard MIME type is resolved later by getMimeType,
        // and name and size are resolved on demand.
        Validate.notNull(uri, "Uri object must be provided");
        this.uri = uri;
        mimeType = contentMimeType;
        fileId = null;
        revisionId = null;
        etag = null;
        textData = null;
    }

    /**
     * Creates the instance for a local file
     */
    public UploadFileData(File file) {
        Validate.notNull(file, "File must be provided");
        fileName = file.getName();
        mimeType = MimeTypeUtil.getMimeTypeFromFileName(fileName);
        uri = Uri.fromFile(file);
        // File.length() returns 0 for a missing file, which getDataSize later treats as unknown
        // and recomputes from the Uri.
        dataSize = file.length();
        fileId = null;
        revisionId = null;
        etag = null;
        textData = null;
    }

    /**
     * Creates the instance for upload dialog
     */
    public UploadFileData(String fileName, String fileContentAsText, String contentMimeType) {
        Validate.notNull(fileName, "fileName must be provided");
        Validate.notNull(fileContentAsText, "fileContentText must be provided");
        Validate.notNull(contentMimeType, "mimeType must be provided");

        this.mimeType = contentMimeType;
        this.textData = fileContentAsText;
        this.uri = null;
        fileId = null;
        revisionId = null;
        etag = null;
        this.fileName = fileName;
        //If no extension, then add extension from the mime type
        String fileExtensionToAdd = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        // The extension is appended only when the map knows one and the name lacks it,
        // case-insensitively; for example "notes" with text/plain becomes "notes.txt", while
        // "NOTES.TXT" is left as is.
        if (StringUtils.isNotEmpty(fileExtensionToAdd) &&
                !StringUtils.endsWithIgnoreCase(this.fileName ,"."+fileExtensionToAdd)) {
            this.fileName += "."+fileExtensionToAdd;
        }

        // Size is counted in UTF-8 bytes, not characters, so "é" counts as 2.
        dataSize = getStringSize(fileContentAsText);
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; any change to one side
     * must be made to the other.
     */
    private UploadFileData(Parcel sourceParcel) {
        dataSize = sourceParcel.readLong();
        fileName = sourceParcel.readString();
        description = sourceParcel.readString();
        mimeType = sourceParcel.readString();
        uri = (Uri) sourceParcel.readParcelable(null);
        parentResourceId = ResourceIdParcelable.readResourceId(sourceParcel);
        textData = sourceParcel.readString();
        // metaData is whatever was serialized and may be null.
        metaData = (HashMap<String, String>) sourceParcel.readSerializable();
        fileId = null;
        revisionId = null;
        etag = null;
    }

    /**
     * Creates instance for overwriting the existing file
     */
    public UploadFileData(String fileId, String revisionId, String etag,
            Uri uri, String mimeType) {
        // Only the Uri is checked; fileId, revisionId and etag may be null and are returned
        // unchanged by their getters.
        Validate.notNull(uri, "Uri object must be provided");
        this.fileId = fileId;
        this.revisionId = revisionId;
        this.etag = etag;
        this.uri = uri;
        this.mimeType = mimeType;
        textData = null;
    }

    public Uri getUri() {
        return uri;
    }

    public String getFileId() {
        return fileId;
    }

    public String getRevisionId() {
        return revisionId;
    }

    public String getETag() {
        return etag;
    }

    /**
     * Returns the name of the file being uploaded. The file names gets populated when uploading from
     * another application.
     *
     * @return name or null
     */
    public String getFileName() {
        if (fileName == null) {
            if (uri != null) {
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    String fileUri = uri.getPath();
                    fileName = new File(fileUri).getName();
                } else {
                    Cursor cursor = null;
                    try {
                        // getOptionalColumn returns null when the query throws SQLiteException, so
                        // a null cursor here means the name is unavailable and the fallback
                        // applies.
                        cursor = getOptionalColumn(ContentApplication.appCtx().getContentResolver(), uri,
                                OpenableColumns.DISPLAY_NAME);
                        if (cursor != null && cursor.moveToFirst()) {
                            fileName = cursor.getString(0);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (fileName == null) {
                        fileName = uri.getLastPathSegment();
                    }
                }
            }
        }
        return fileName;
    }

    public void setFileName(String name) {
        this.fileName = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMimeType() {
        // Find MIME type if one wasn't provided and Uri object is defined
        if ((mimeType == null || mimeType.indexOf('*')!=-1) && uri != null) {
            mimeType = ContentApplication.appCtx().getContentResolver().getType(uri);
            //if mimeType not yet defined then try to guess it
            if (mimeType == null) {
                final String fileName = getFileName();
                mimeType = MimeTypeUtil.getMimeTypeFromFileName(fileName);
            }
        }
        return mimeType;
    }

    public long getDataSize() {
        // Setting -1 first means a content Uri whose query returns nothing keeps -1 and is not
        // queried again, while a genuine 0 from a file keeps triggering this lookup.
        if (dataSize == 0 && uri != null) {
            dataSize = -1;
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                String fileUri = uri.getPath();
                dataSize = new File(fileUri).length();
            } else {
                Cursor cursor = null;
                try {
                    cursor = getOptionalColumn(ContentApplication.appCtx().getContentResolver(), uri,
                            OpenableColumns.SIZE);
                    // The SIZE column is read as a long; a provider row with a null value reads as
                    // 0 through Cursor.getLong.
                    if (cursor != null && cursor.moveToFirst()) {
                        dataSize = cursor.getLong(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return dataSize;
    }

    /**
     * Returns true for text data (no Uri) and for any Uri whose authority is neither of the two
     * media authorities; callers should not rely on getDataSize when this is false.
     */
    public boolean isSizeReliable() {
        // The size provided by MediaStore.Images (MIME type image/*) and MediaStore.Video (MIME
        // type video/*) is not reliable. Also, sizes provided by the
        // media storage Uri's do not account for the metadata stored in the storage, so even small
        // file sizes will be wrong
        return uri == null
                || (!MEDIA_CONTENT_PROVIDER_AUTHORITY.equals(uri.getAuthority()) && !MEDIA_DOCUMENTS_PROVIDER_AUTHORITY
                        .equals(uri.getAuthority()));
    }

    public ResourceId getParentResourceId() {
        return parentResourceId;
    }

    public void setParentResourceId(ResourceId resourceId) {
        parentResourceId = resourceId;
    }

    public HashMap<String, String> getMetaData() {
        return metaData;
    }

    public void setMetaData(HashMap<String, String> metaData) {
        this.metaData = metaData;
    }

    public ConflictResolutionMethod getConflictResolutionMethod() {
        return conflictResolutionMethod;
    }

    public void setConflictResolutionMethod(ConflictResolutionMethod conflictResolutionMethod) {
        this.conflictResolutionMethod = conflictResolutionMethod;
    }

    /**
     * The caller owns the returned cursor and must close it; null is returned when the query
     * throws SQLiteException or the provider returns no cursor.
     */
    private static Cursor getOptionalColumn(ContentResolver cr, Uri uri, String columnName) {
        Cursor ret = null;
        try {
            ret = cr.query(uri, new String[] {
                columnName
            }, null, null, null);
        } catch (SQLiteException sqle) {
            // Ignore if file name or size aren't available
        }
        return ret;
    }

    private long getStringSize(String stringToMeasure) {
        byte[] bytes;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below does not run
            // in practice.
            bytes = stringToMeasure.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            // Unuported encoding can never happen
            LOG.log(Level.SEVERE, "Unupported encoding should never happen", e);
            return 0;
        }
        return bytes.length;
    }

    /**
     * Opens the stream pointed by this UploadFileData
     *
     * @param context context
     * @return input stream
     *
     * @throws FileNotFoundException if the data cannot be opened
     */
    public InputStream getStream(Context context) throws FileNotFoundException {
        // The Uri takes priority over text data; with neither, FileNotFoundException is thrown. A
        // null from openInputStream is also turned into FileNotFoundException.
        if (stream == null) {
            if (uri != null) {
                stream = context.getContentResolver().openInputStream(uri);
                if (stream == null) {
                    LOG.log(Level.SEVERE, "Input stream is null");
                    throw new FileNotFoundException("Failed to open input stream");
                }
            } else if (textData != null) {
                byte[] bytes;
                try {
                    bytes = textData.getBytes("utf-8");
                    // The text is re-encoded as UTF-8, matching the byte count computed by
                    // getStringSize.
                    stream = new ByteArrayInputStream(bytes);
                } catch (UnsupportedEncodingException e) {
                    throw new FileNotFoundException("Unsupported encoding");
                }
            } else {
                throw new FileNotFoundException("Missing data");
            }
        }
        return stream;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the Parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order defines the Parcel layout read by the private Parcel constructor.
        out.writeLong(dataSize);
        out.writeString(fileName);
        out.writeString(description);
        out.writeString(mimeType);
        out.writeParcelable(uri, 0);
        ResourceIdParcelable.writeResourceId(out, parentResourceId);
        out.writeString(textData);
        out.writeSerializable(metaData);
    }

    /**
     * Required by the Parcelable contract to rebuild instances through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<UploadFileData> CREATOR = new Creator<UploadFileData>() {
        @Override
        public UploadFileData createFromParcel(Parcel in) {
            return new UploadFileData(in);
        }

        @Override
        public UploadFileData[] newArray(int size) {
            return new UploadFileData[size];
        }
    };

    /**
     * fileName must be non-null. With an extension, a dot is added if missing and only leading
     * whitespace is removed, so ("  report ", "pdf") gives "report .pdf"; with a null or empty
     * extension both ends are stripped, giving "report".
     */
    public static String makeFileName(CharSequence fileName, CharSequence fileExtension) {
        String localFileName = fileName.toString();
        String localFileExtension;
        if (fileExtension != null) {
            localFileExtension = fileExtension.toString();
        } else {
            localFileExtension = "";
        }
        if (StringUtils.isNotEmpty(localFileExtension)) {
            if (!localFileExtension.startsWith(".")) {
                localFileExtension = "." + localFileExtension;
            }

            // Only leading whitespace is stripped when an extension follows
            localFileName = StringUtils.stripStart(localFileName, null);

            return localFileName + localFileExtension;
        }
        return StringUtils.strip(localFileName);
    }
}
