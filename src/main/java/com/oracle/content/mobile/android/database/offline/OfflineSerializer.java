/*
 * Converts a sync File and its optional document metadata to a flat JSON string and back, so a
 * file record can be kept offline. Each value is stored under the name of a FileAttr constant:
 * users become nested objects keyed by UserAttr names, times become epoch milliseconds, and the
 * virus-scan status becomes its enum name. serialize leaves out null strings, users, times and
 * statuses, and deserialize rebuilds those absent keys as defaults through the get helpers. Both
 * directions rely on the constant names, so renaming a constant changes the key and stops older
 * stored strings from filling that field.
 */
package com.oracle.content.mobile.android.database.offline;

import com.oracle.content.mobile.android.application.ContentApplication;

import java.util.Calendar;

import oracle.webcenter.sync.client.SyncClientUtils;
import oracle.webcenter.sync.data.DocumentMetadata;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.data.VirusScanEnum;

import org.json.JSONException;
import org.json.JSONObject;

public final class OfflineSerializer {
    /**
     * serialize writes this value into every JSON object under the SERIAL_VERSION_UID key.
     */
    private static final long serialVersionUID = 1L;

    // JSON keys
    private static final String SERIAL_VERSION_UID = "SERIAL_VERSION_UID";

    /**
     * Only name() of these constants is used, as the JSON key, so their order has no effect but
     * their spelling does.
     */
    private enum FileAttr {
        ID,
        ACCOUNT_ID,
        NAME,
        CREATED_BY,
        CREATED_TIME,
        MODIFIED_BY,
        MODIFIED_TIME,
        PARENT_ID,
        OWNED_BY,
        EXTENSION,
        FORMAT,
        VIRUS_SCAN_STATUS,
        REVISION_ID,
        REVISION_LABEL,
        SIZE,
        TYPE,
        DESCRIPTION,
        HAS_THUMBNAIL,

        AUTHOR,
        CHECKED_IN_TIME,
        DDOC_NAME,
        DID,
        DOCUMENT_TYPE,
        IN_DATE,
        RELEASE_TIME,
        REVISION_NUMBER,
        STATUS,
        TITLE
    }

    /**
     * These names are the keys inside the nested object that holds a user.
     */
    private enum UserAttr {
        ID,
        NAME
    }

    /**
     * Utility method for converting File values to JSON
     *
     * @param file - The File object to convert to json
     * @return - The JSON string
     * @throws JSONException
     */
    public static String serialize(File file) throws JSONException{
        JSONObject json = new JSONObject();
        json.put(SERIAL_VERSION_UID, serialVersionUID);

        put(json, FileAttr.ID, file.getId());
        put(json, FileAttr.ACCOUNT_ID, file.getServerAccountId());
        put(json, FileAttr.NAME, file.getName());
        put(json, FileAttr.CREATED_BY, file.getCreatedBy());
        put(json, FileAttr.CREATED_TIME, file.getCreatedTime());
        put(json, FileAttr.MODIFIED_BY, file.getModifiedBy());
        put(json, FileAttr.MODIFIED_TIME, file.getModifiedTime());
        put(json, FileAttr.PARENT_ID, file.getParentId());
        put(json, FileAttr.OWNED_BY, file.getOwnedBy());
        put(json, FileAttr.EXTENSION, file.getExtension());
        put(json, FileAttr.FORMAT, file.getFormat());
        put(json, FileAttr.VIRUS_SCAN_STATUS, file.getVirusScanStatus());
        put(json, FileAttr.REVISION_ID, file.getRevisionId());
        put(json, FileAttr.REVISION_LABEL, file.getRevisionLabel());
        put(json, FileAttr.REVISION_NUMBER, file.getRevisionNumber());
        // Size and thumbnail use the primitive overloads, so they are written even when they are 0
        // or false.
        put(json, FileAttr.SIZE, file.getSize());
        put(json, FileAttr.TYPE, file.getType());
        put(json, FileAttr.DESCRIPTION, file.getDescription());
        put(json, FileAttr.HAS_THUMBNAIL, file.hasThumbnail());
        DocumentMetadata docMetadata = file.getDocumentMetadata();
        // The metadata keys are written only when the file carries metadata; otherwise they are
        // absent from the JSON.
        if (docMetadata != null) {
            put(json, FileAttr.AUTHOR, docMetadata.getdDocAuthor());
            put(json, FileAttr.DDOC_NAME, docMetadata.getdDocName());
            put(json, FileAttr.DID, docMetadata.getdId());
            put(json, FileAttr.DOCUMENT_TYPE, docMetadata.getdDocType());
            put(json, FileAttr.IN_DATE, docMetadata.getdInDate());
            put(json, FileAttr.RELEASE_TIME, docMetadata.getdReleaseDate());
            put(json, FileAttr.STATUS, docMetadata.getdDocStatus());
            put(json, FileAttr.TITLE, docMetadata.getdDocTitle());
        }

        return json.toString();
    }

    /**
     * Utility method for converting strings in json format to File values
     *
     * @param jsonString - The JSON string to parse
     * @return - The File Object
     * @throws JSONException
     */
    public static File deserialize(String jsonString) throws JSONException{
        // The cloud flag comes from the running application, not from the JSON, and it drives both
        // the File constructor and the choice of metadata instance.
        boolean isCloud = ContentApplication.appCtx().isCloud();

        // The JSONObject constructor throws JSONException on malformed text, and that exception
        // reaches the caller.
        JSONObject json = new JSONObject(jsonString);
        // optString gives an empty string for a missing key, so a record without an account or id
        // still builds a File, with empty values.
        String accountId = getString(json, FileAttr.ACCOUNT_ID);
        String fileId = getString(json, FileAttr.ID);

        File file = new File(accountId, fileId, isCloud);
        file.setName(getString(json, FileAttr.NAME));
        file.setCreatedBy(getUser(json, FileAttr.CREATED_BY));
        file.setCreatedTime(getCalendar(json, FileAttr.CREATED_TIME));
        file.setModifiedBy(getUser(json, FileAttr.MODIFIED_BY));
        file.setModifiedTime(getCalendar(json, FileAttr.MODIFIED_TIME));
        file.setParentId(getString(json, FileAttr.PARENT_ID));
        file.setOwnedBy(getUser(json, FileAttr.OWNED_BY));
        file.setExtension(getString(json, FileAttr.EXTENSION));
        file.setFormat(getString(json, FileAttr.FORMAT));
        file.setVirusScanStatus(getVirusScanStatus(json, FileAttr.VIRUS_SCAN_STATUS));
        file.setRevisionId(getString(json, FileAttr.REVISION_ID));
        file.setRevisionLabel(getString(json, FileAttr.REVISION_LABEL));
        // The stored number is read as a long and narrowed with an int cast; a missing key gives
        // 0.
        file.setRevisionNumber((int)getLong(json, FileAttr.REVISION_NUMBER));
        file.setSize(getLong(json, FileAttr.SIZE));
        file.setType(getString(json, FileAttr.TYPE));
        file.setDescription(getString(json, FileAttr.DESCRIPTION));
        file.setHasThumbnail(getBoolean(json, FileAttr.HAS_THUMBNAIL));

        // Metadata is attached whenever newDocumentMetadata returns an instance, even if the JSON
        // had no metadata keys; its strings are then empty and its author and dates null.
        DocumentMetadata docMetadata = SyncClientUtils.newDocumentMetadata(isCloud);
        if (docMetadata != null) {
            docMetadata.setdId(getString(json, FileAttr.DID));
            docMetadata.setdDocName(getString(json, FileAttr.DDOC_NAME));
            docMetadata.setdDocTitle(getString(json, FileAttr.TITLE));
            docMetadata.setdDocType(getString(json, FileAttr.DOCUMENT_TYPE));
            docMetadata.setdDocStatus(getString(json, FileAttr.STATUS));

            docMetadata.setdDocAuthor(getUser(json, FileAttr.AUTHOR));
            docMetadata.setdReleaseDate(getCalendar(json, FileAttr.RELEASE_TIME));
            docMetadata.setdInDate(getCalendar(json, FileAttr.IN_DATE));

            file.setDocumentMetadata(docMetadata);
        }
        return file;
    }

    //--- utility methods for JSON parsing and writing values --//

    private static void put(JSONObject json, FileAttr key, String val) throws JSONException{
        // A null string leaves the key out entirely, so getString later returns an empty string
        // rather than null for that field.
        if (null != val)
            json.put(key.name(), val);
    }

    private static void put(JSONObject json, FileAttr key, long val) throws JSONException{
        json.put(key.name(), val);
    }

    private static void put(JSONObject json, FileAttr key, boolean val) throws JSONException{
        json.put(key.name(), val);
    }

    private static void put(JSONObject json, FileAttr key, Calendar val) throws JSONException{
        // Only the instant survives, as epoch milliseconds; the calendar's time zone is not
        // stored.
        if (null != val)
            json.put(key.name(), val.getTimeInMillis());
    }

    private static void put(JSONObject json, FileAttr key, User val) throws JSONException{
        // org.json drops a key whose value is null, so a user with a null id or name is written
        // without that key, and getUser then restores it as null.
        if (null != val) {
            JSONObject userJson = new JSONObject();
            userJson.put(UserAttr.ID.name(), val.getId());
            userJson.put(UserAttr.NAME.name(), val.getName());

            json.put(key.name(), userJson);
        }
    }

    private static void put(JSONObject json, FileAttr key, VirusScanEnum val) throws JSONException{
        // The status is stored by constant name, which getVirusScanStatus turns back into the enum
        // with valueOf.
        if (null != val)
            json.put(key.name(), val.name());
    }

    private static String getString (JSONObject json, FileAttr key) throws JSONException {
        // optString returns an empty string for a missing key and turns a non-string value into
        // its text form.
        return json.optString(key.name());
    }

    private static long getLong (JSONObject json, FileAttr key) throws JSONException {
        // A missing or non-numeric value gives 0.
        return json.optLong(key.name());
    }

    private static boolean getBoolean (JSONObject json, FileAttr key) throws JSONException {
        // A missing value gives false.
        return json.optBoolean(key.name());
    }

    /**
     * An absent key gives null. A present user object gives null for a missing ID or NAME.
     */
    private static User getUser(JSONObject json, FileAttr key) throws JSONException {
        User user = null;
        if (json.has(key.name())) {
            // getJSONObject throws JSONException if the key holds something other than an object.
            JSONObject userJson = json.getJSONObject(key.name());
            String id = userJson.optString(UserAttr.ID.name(), null);
            String name = userJson.optString(UserAttr.NAME.name(), null);
            user = new User(id, name);
        }

        return user;
    }

    private static Calendar getCalendar(JSONObject json, FileAttr key) throws JSONException {
        Calendar calendar = null;
        if (json.has(key.name())) {
            // The calendar uses the device's default zone and locale; for example, a stored 0
            // becomes the epoch instant shown in local time.
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(json.getLong(key.name()));
        }
        return calendar;
    }

    private static VirusScanEnum getVirusScanStatus (JSONObject json, FileAttr key) throws JSONException {
        String valString = json.optString(key.name(), null);
        VirusScanEnum val = null;
        if (valString != null) {
            // valueOf throws IllegalArgumentException for a name that matches no constant, and
            // nothing here catches it; an absent key gives null.
            val = VirusScanEnum.valueOf(valString);
        }

        return val;
    }
}
