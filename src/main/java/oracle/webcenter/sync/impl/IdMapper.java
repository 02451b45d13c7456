/*
 * Builds, parses and validates prefixed ids for folders (by GUID), files (by GUID), unfiled items
 * (by dDocName) and paths, and resolves "@" aliases into folder ids. The public constructor reads
 * the cloud flag and then fills the alias maps and the fixed folder list for that mode; the
 * package-private constructor leaves them empty. unaliasFolderGUIDList expands multi-aliases and
 * comma lists recursively down to unaliasFolderGUID. reverseLookupAliases maps a folder id back to
 * its alias names. Instance validation errors are created through the shared exception factory.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.SyncExceptionFactory;

import org.apache.commons.lang.StringUtils;

/**
 * Manages mapping between ids and aliases as well as id validation
 */
public final class IdMapper {

    /**
     * Declared before the prefix constants but still holds their values, since constant Strings
     * are inlined. PATH_PREFIX is not included, so validateId(id) alone rejects path ids.
     */
    private static final String[] ALL_PREFIXES = new String[]{IdMapper.FILE_ID_PREFIX, IdMapper.FOLDER_ID_PREFIX, IdMapper.UNFILED_ID_PREFIX};

    public static final String FOLDER_ID_PREFIX = "fFolderGUID:";
    public static final String FILE_ID_PREFIX = "fFileGUID:";
    public static final String UNFILED_ID_PREFIX = "dDocName:";
    public static final String PATH_PREFIX = "path:";

    /**
     * Alias to bare GUID. Values may contain "{user}", which is replaced with the caller's user id
     * only when looked up, never stored.
     */
    private final Map<String, String> ALIAS_MAP = new HashMap<String, String>();
    /**
     * Alias to a comma-separated list of other aliases, each resolved again by
     * unaliasFolderGUIDList. It is filled only in non-cloud mode.
     */
    private final Map<String, String> MULTI_ALIAS_MAP = new HashMap<String, String>();
    /**
     * Holds GUIDs with "{user}" left unreplaced; this class only adds to it.
     */
    public final List<String> FIXED_FOLDER_GUIDS = new ArrayList<String>();


    /**
     * Trims the input, and blank input yields null instead of a bare prefix, e.g. " abc " gives
     * "fFolderGUID:abc".
     */
    public static String idFromFolderGUID(String folderGUID) {
        String guid = StringUtils.stripToNull(folderGUID);
        return guid != null ? FOLDER_ID_PREFIX + guid : null;
    }

    /**
     * Unlike idFromFolderGUID, the value is neither trimmed nor checked, so a null argument
     * becomes the text "null" after the prefix.
     */
    public static String idFromFileGUID(String fileGUID) {
        return FILE_ID_PREFIX + fileGUID;
    }


    public static String idFromdDocName(String dDocName) {
        return UNFILED_ID_PREFIX + dDocName;
    }

    /**
     * These prefix tests are null-safe but do not check that anything follows the prefix.
     */
    public static boolean isFolderId(String id) {
        return id != null && id.startsWith(FOLDER_ID_PREFIX);
    }

    public static boolean isFileId(String id) {
        return id != null && id.startsWith(FILE_ID_PREFIX);
    }

    public static boolean isUnfiledId(String id) {
        return id != null && id.startsWith(UNFILED_ID_PREFIX);
    }

    public static boolean isPathId(String id) {
        return id != null && id.startsWith(PATH_PREFIX);
    }


    /**
     * Requires the folder prefix and a non-empty remainder, then strips the prefix, e.g.
     * "fFolderGUID:abc" gives "abc".
     */
    public String toFolderGUID(String id) throws InvalidIdException {
        validateId(id, FOLDER_ID_PREFIX);
        return id.substring(FOLDER_ID_PREFIX.length());
    }

    public String toFileGUID(String id) throws InvalidIdException {
        validateId(id, FILE_ID_PREFIX);
        return id.substring(FILE_ID_PREFIX.length());
    }

    /**
     * Static, so it cannot use the exception factory and builds the exception directly; unlike
     * validateId it accepts an empty remainder, so "dDocName:" gives "".
     */
    public static String todDocName(String id) throws InvalidIdException {
        if (!isUnfiledId(id)) {
            throw new InvalidIdException("Id is invalid, it is not of the format PREFIX:GUID : " + id, null);
        }
        return id.substring(UNFILED_ID_PREFIX.length());
    }

    /**
     * Strips whichever known prefix is present; ids with no known prefix, path ids included, are
     * returned unchanged.
     */
    public String toGUID(String id) throws InvalidIdException {
        if (isFolderId(id)) {
            return toFolderGUID(id);
        } else if (isFileId(id)) {
            return toFileGUID(id);
        } else if (isUnfiledId(id)) {
            return todDocName(id);
        } else {
            return id;
        }
    }


    public String unaliasFolderGUID(String id, String userId) throws InvalidIdException {
        if (ALIAS_MAP.containsKey(id)) {
            return (FOLDER_ID_PREFIX + ALIAS_MAP.get(id)).replace("{user}", userId);
        } else if (isCloud) {
            validateId(id, IdMapper.FOLDER_ID_PREFIX);
            return id;
        } else {
            validateId(id, IdMapper.FOLDER_ID_PREFIX, IdMapper.PATH_PREFIX);
            return id;
        }
    }

    public String unaliasFolderGUIDList(String id, String userId) throws InvalidIdException {
        if (MULTI_ALIAS_MAP.containsKey(id)) {
            return unaliasFolderGUIDList(MULTI_ALIAS_MAP.get(id), userId);
        } else if (StringUtils.contains(id, ',')) {
            String[] ids = StringUtils.split(id, ',');
            for (int i = 0; i < ids.length; i++) {
                ids[i] = unaliasFolderGUIDList(ids[i], userId);
            }
            return StringUtils.join(ids, ',');
        } else {
            return unaliasFolderGUID(id, userId);
        }
    }


    public void validateId(String id) throws InvalidIdException {
        validateId(id, ALL_PREFIXES);
    }

    public void validateIds(Collection<String> ids) throws InvalidIdException {
        validateIds(ids, ALL_PREFIXES);
    }

    public void validateIds(Collection<String> ids, String... prefixes) throws InvalidIdException {
        for (String id : ids) {
            validateId(id, prefixes);
        }
    }

    /**
     * Null or empty prefixes fall back to ALL_PREFIXES. The first prefix that matches is used, and
     * a bare prefix such as "fFolderGUID:" fails as an empty GUID.
     */
    public void validateId(String id, String... prefixes) throws InvalidIdException {
        validateNotEmpty(id);
        if (prefixes == null || prefixes.length == 0) {
            prefixes = ALL_PREFIXES;
        }

        String foundPrefix = null;

        for (String prefix : prefixes) {
            if (id.startsWith(prefix)) {
                foundPrefix = prefix;
                break;
            }
        }
        if (foundPrefix == null) {
            throw exceptionFactory.createException(InvalidIdException.class, "Id is invalid, it is not of the format PREFIX:GUID : {0}, prefixes expected to be one of {1}", id, Arrays.toString(prefixes));
        } else if (id.substring(foundPrefix.length()).isEmpty()) {
            throw invalidId(" Id is invalid, the GUID is empty : {0}", id);
        }
    }


    /**
     * Cloud mode accepts only file GUID ids; otherwise dDocName ids are accepted too.
     */
    public void validateFileId(String id) {
        if (isCloud) {
            validateId(id, FILE_ID_PREFIX);
        } else {
            validateId(id, FILE_ID_PREFIX, UNFILED_ID_PREFIX);
        }
    }


    public void validateNotEmpty(String value) throws InvalidIdException {
        if (StringUtils.isEmpty(value)) {
            throw invalidId("Id is invalid, it is null/empty :{0}", value);
        }
    }


    private InvalidIdException invalidId(String messagePattern, String argument) {
        return exceptionFactory.createException(InvalidIdException.class, messagePattern, argument);
    }

    protected String validateRevision(String revision, boolean latestKeywordAllowed) throws InvalidRequestException {
        String result = StringUtils.defaultIfBlank(revision, "@latest");
        if (latestKeywordAllowed && ("@latest".equals(result) || "@latestReleased".equals(result))) {
            return result;
        }
        try {
            Integer.parseInt(result);
        } catch (NumberFormatException e) {
            throw invalidRequest("Invalid revision, {0}", result);
        }
        return result;
    }

    private InvalidRequestException invalidRequest(String messagePattern, Object... argument) {
        return exceptionFactory.createException(InvalidRequestException.class, messagePattern, argument);
    }


    private void initAliases() {
        if (isCloud) {
            ALIAS_MAP.put("@me", "F:USER:{user}");
            ALIAS_MAP.put("@cloudHome", "F:USER:{user}");
            ALIAS_MAP.put("@syncHome", "F:USER:{user}");
            ALIAS_MAP.put("@trash", "F:TRASH:{user}");
        } else {
            ALIAS_MAP.put("@me", "FLD_USER:{user}");
            ALIAS_MAP.put("@enterpriseLibs", "FLD_ENTERPRISE_LIBRARY");
            ALIAS_MAP.put("@systemLibs", "FLD_SYSTEM_LIBRARY");
            ALIAS_MAP.put("@userFavorites", "FLD_USER:{user}:FAVORITES");

            // The leading comma yields no empty entry, because StringUtils.split drops empty
            // tokens.
            MULTI_ALIAS_MAP.put("@libs", ",@enterpriseLibs,@systemLibs");
            ALIAS_MAP.put("@workflowAll", "FLD_WORKFLOW_CONTENT");
            ALIAS_MAP.put("@workflowUser", "FLD_WORKFLOW_CONTENT");
            ALIAS_MAP.put("@checkedOutItemsAll", "FLD_CHECKED_OUT_CONTENT");
            ALIAS_MAP.put("@checkedOutItemsMine", "FLD_CHECKED_OUT_CONTENT");
        }
    }


    /**
     * The same GUID shapes as the alias targets, with "{user}" left in place.
     */
    private void initFixedFolderGUIDS() {
        if (isCloud) {
            FIXED_FOLDER_GUIDS.add("F:USER:{user}");
            FIXED_FOLDER_GUIDS.add("F:TRASH:{user}");
        } else {
            FIXED_FOLDER_GUIDS.add("FLD_USER:{user}");
            FIXED_FOLDER_GUIDS.add("FLD_USER:{user}:PERSONAL_LIBRARY");
            FIXED_FOLDER_GUIDS.add("FLD_ENTERPRISE_LIBRARY");
            FIXED_FOLDER_GUIDS.add("FLD_SYSTEM_LIBRARY");
            FIXED_FOLDER_GUIDS.add("FLD_USER:{user}:FAVORITES");
            FIXED_FOLDER_GUIDS.add("FLD_WORKFLOW_CONTENT");
            FIXED_FOLDER_GUIDS.add("FLD_CHECKED_OUT_CONTENT");
        }
    }

    private final SyncExceptionFactory exceptionFactory;
    private final boolean isCloud;


    /**
     * Creates a cloud IdMapper without a client. For unit tests.
     */
    IdMapper() {
        // Test-only cloud mapper: the alias maps and fixed folder list stay empty, so no alias
        // resolves.
        this.exceptionFactory = new SyncExceptionFactory(null);
        this.isCloud = true;
    }

    public IdMapper(SyncClientImpl client) {
        // isCloud must be assigned before the two init calls below, since both branch on it.
        this.isCloud = client.isCloud;
        this.exceptionFactory = client.exceptionFactory;
        initAliases();
        initFixedFolderGUIDS();
    }

    /**
     * Joins with commas without checking the parts; the inverse of the split in
     * unaliasFolderGUIDList.
     */
    public static String getIdStringFromList(Collection<String> ids) {
        return StringUtils.join(ids, ',');
    }


    /**
     * @param id
     * @param currentUser
     * @return an empty list if the id is null, a path or not a fixed folder, else the list of alias ids
     */
    public Iterable<String> reverseLookupAliases(String id, String currentUser) {
        // The path check and null check come first because unaliasFolderGUID would reject a path
        // on cloud and a null id everywhere.
        if (isPathId(id)) {
            return Collections.emptyList();
        }
        if (id == null) {
            return Collections.emptyList();
        }
        // Normalises an alias to its folder id. A non-folder id such as a file id throws
        // InvalidIdException here instead of giving an empty list.
        id = unaliasFolderGUID(id, currentUser);
        String guid = toFolderGUID(id);
        // Only the built-in "FLD_" and "F:" GUIDs can be alias targets.
        if (!guid.startsWith("FLD_") && !guid.startsWith("F:")) {
            return Collections.emptyList();
        }
        List<String> results = new ArrayList<String>(4);
        for (Map.Entry<String, String> entry : ALIAS_MAP.entrySet()) {
            // Compares after replacing "{user}", so "FLD_USER:u1" matches "@me" only when
            // currentUser is "u1". Result order follows HashMap iteration.
            if (entry.getValue().replace("{user}", currentUser).equals(guid)) {
                results.add(entry.getKey());
            }
        }
        // "@libs" lives in MULTI_ALIAS_MAP, so it is added here whenever either library alias
        // matched.
        if (results.contains("@enterpriseLibs") || results.contains("@systemLibs")) {
            results.add("@libs");
        }
        return results;
    }


}
