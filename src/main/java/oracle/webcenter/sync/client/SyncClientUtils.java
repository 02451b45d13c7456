package oracle.webcenter.sync.client;

import java.io.File;

import oracle.webcenter.sync.data.DocumentMetadata;
import oracle.webcenter.sync.data.TenantConfig;
import oracle.webcenter.sync.exception.BlackListedItemException;
import oracle.webcenter.sync.exception.InvalidNameException;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.MaxFileSizeExceededException;
import oracle.webcenter.sync.exception.SyncExceptionFactory;
import oracle.webcenter.sync.impl.FrameworkFoldersConstants;
import oracle.webcenter.sync.impl.IdMapper;
import oracle.webcenter.sync.impl.ItemsServiceImpl;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Utility methods for {@link SyncClient}.
 * 
 */
public final class SyncClientUtils {
    private SyncClientUtils() {
    }

    /**
     * Validates an item name based on server rules.
     * @param cloud indicates if the name is for a cloud server or not
     * @param name the name of the item to be validated
     * @param folder indicates if the item is a folder
     * @throws InvalidNameException
     */
    public static void validateItemName(final boolean cloud, final String name, final boolean folder) throws InvalidNameException {
        ItemsServiceImpl.validateItemName(cloud, name, folder);
    }

    /**
     * Validates if a file can be uploaded to Oracle WebCenter Sync.
     * @param cloud indicates if the name is for a cloud server or not
     * @param name name of the file
     * @param fileSizeInBytes file size
     * @param tenantConfig tenant configuration
     * @throws InvalidNameException
     * @throws BlackListedItemException
     * @throws MaxFileSizeExceededException
     */
    public static void validateFileForUpload(final boolean cloud, final String name, final long fileSizeInBytes,
            final TenantConfig tenantConfig) throws InvalidNameException, BlackListedItemException,
            MaxFileSizeExceededException {

        // The name is checked as a file, not a folder, before any tenant limit, so name errors are
        // raised first.
        ItemsServiceImpl.validateItemName(cloud, name, false);

        // A null tenantConfig skips the extension and size checks, leaving only the name check.
        if (tenantConfig != null) {
            // The extension is the text after the last dot. For example "a.tar.gz" gives "gz" and
            // "README" gives an empty string.
            String ext = FilenameUtils.getExtension(name);
            if (tenantConfig.getExtensionBlacklist().contains(ext)) {
                throw new BlackListedItemException();
            }
            long maxFileSize = tenantConfig.getMaxFileSize();
            // A maximum of zero or less means no limit. A file exactly at the limit passes: with a
            // maximum of 1000, 1000 bytes pass and 1001 fail.
            if (maxFileSize > 0 && fileSizeInBytes > maxFileSize) {
                Object[] args = new Object[] { fileSizeInBytes, maxFileSize };
                final MaxFileSizeExceededException ex = new MaxFileSizeExceededException(
                        SyncExceptionFactory
                                .getMessage(null,
                                        "File size {0} is greater than maximum allowed file size of {1}",
                                        args), null);
                // The same size and limit values fill the message text and are also kept on the
                // exception.
                ex.setMessageArgs(args);
                throw ex;
            }
        }
    }

    /**
     * Validates if a file can be uploaded to Oracle WebCenter Sync.
     * @param cloud indicates if the name is for a cloud server or not
     * @param file file instance to upload
     * @param tenantConfig tenant configuration
     * @throws InvalidRequestException
     */
    public static void validateFileForUpload(final boolean cloud, final File file, final TenantConfig tenantConfig)
            throws InvalidRequestException {
        // file must be non-null. File.length() is 0 for a missing file, so a missing file passes
        // any size limit.
        validateFileForUpload(cloud, file.getName(), file.length(), tenantConfig);
    }

    /**
     * Indicates if the item resides within the root folder collection or not.
     * @param client {@link SyncClient} session
     * @param id unique item id
     * @return {@code true} if the item is within the root folder collection, {@code false} otherwise
     */
    public static boolean isItemInRootFolder(final SyncClient client, final String id) {
        // client must be non-null. Only its cloud flag is used.
        return isItemInRootFolder(client.isCloud(), id);
    }
   
    public static boolean isItemInRootFolder(final boolean isCloud, final String id) {
        boolean isInRoot = false;
        if (isCloud) {
            // Cloud: "@cloudHome", "@me", or any id that starts with the user home folder id.
            if (StringUtils.equals(id, "@cloudHome") ||
                StringUtils.equals(id, "@me")) {
                isInRoot = true;
            }
            else if (StringUtils.startsWith(id, IdMapper.idFromFolderGUID(FrameworkFoldersConstants.getUserHomeFolderGUID(true)))) {
                isInRoot = true;
            }
        }
        else {
            // Not cloud: "@me", the enterprise library, the system library, or ids under the user
            // home that do not end in "FAVORITES".
            if (StringUtils.equals(id, "@me") ||
                StringUtils.equals(id, IdMapper.idFromFolderGUID("FLD_ENTERPRISE_LIBRARY")) ||
                StringUtils.equals(id, IdMapper.idFromFolderGUID("FLD_SYSTEM_LIBRARY"))) {
                isInRoot = true;
            }
            else if (StringUtils.startsWith(id, IdMapper.idFromFolderGUID(FrameworkFoldersConstants.getUserHomeFolderGUID(false)))
                     && !StringUtils.endsWith(id, "FAVORITES")) {
                isInRoot = true;
            }
        }
        return isInRoot;
    }

    public static DocumentMetadata newDocumentMetadata(final boolean cloud) {
        // Cloud servers get null, so callers must accept a null result.
        return cloud ? null : new DocumentMetadata();
    }

}
