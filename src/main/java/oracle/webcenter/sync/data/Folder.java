package oracle.webcenter.sync.data;

import org.apache.commons.lang.StringUtils;

/**
 * DTO holding representation of a folder.
 */
public final class Folder extends Item {
    private static final long serialVersionUID = 1L;

    private LibraryType libraryType = null;
    private boolean isLibrary = false;
    private boolean isQueryFolder = false;
    private boolean isRetentionFolder = false;
    private Folder target = null;
    private String application;
    private Integer childItemsCount;
    private Integer childFilesCount;
    private Integer childFoldersCount;
    private boolean promptForMetadata;
    private boolean inhibitPropagation;

    public Folder() {
    }

    @Deprecated
    public Folder(String id) {
        super(id);
    }

    public Folder(String id, String nameOrId, boolean isFile) {
        super(id, nameOrId, isFile);
    }

    public LibraryType getLibraryType() {
        return this.libraryType;
    }

    public void setLibraryType(LibraryType libraryType) {
        this.libraryType = libraryType;
    }

    /**
     * Is this folder a library?
     *
     * @return Whether this folder is a library.
     */
    public boolean isLibrary() {
        return this.isLibrary;
    }

    public void setLibrary(boolean isLibrary) {
        this.isLibrary = isLibrary;
    }

    /*
     * Is this folder a query folder?
     *
     * This is a library-specific feature, currently only implemented by the
     * Records library.
     */
    public boolean isQueryFolder() {
        return this.isQueryFolder;
    }

    public void setQueryFolder(boolean isQueryFolder) {
        this.isQueryFolder = isQueryFolder;
    }

    /*
     * Is this folder a retention folder?
     *
     * This is a library-specific feature, currently only implemented by the
     * Records library.
     */
    public boolean isRetentionFolder() {
        return this.isRetentionFolder;
    }

    public void setRetentionFolder(boolean isRetentionFolder) {
        this.isRetentionFolder = isRetentionFolder;
    }

    /*
     * In the case where this Item is actually a Link, this returns the Folder
     * to which the Link is pointing; null otherwise
     */
    @Override
    public Folder getTarget() {
        return this.target;
    }

    @Override
    public void setTarget(Item theTarget) {
        // The cast means a link's target must be a Folder. A File here throws ClassCastException,
        // while null clears the target.
        this.target = (Folder) theTarget;
    }

    /**
     * @return Number of items in the folder or null if not known.
     */
    public Integer getChildItemsCount() {
        return childItemsCount;
    }

    /**
     * @param childItemsCount Number of items in the folder or -1 if not known.
     */
    public void setChildItemsCount(Integer childItemsCount) {
        // A null Integer is kept as null, meaning the count is not known.
        this.childItemsCount = nullIfNeg(childItemsCount);
    }

    /**
     * @return Number of files (not folders) in the folder or null if not known.
     */
    public Integer getChildFilesCount() {
        return childFilesCount;
    }

    /**
     * @param childFilesCount Number of files (not folders) in the folder or -1 if not known.
     */
    public void setChildFilesCount(Integer childFilesCount) {
        this.childFilesCount = nullIfNeg(childFilesCount);
    }

    /**
     * @return Number of folders (not files) in the folder or null if not known.
     */
    public Integer getChildFoldersCount() {
        return childFoldersCount;
    }

    /**
     * @param childFoldersCount Number of folders (not files) in the folder or -1 if not known.
     */
    public void setChildFoldersCount(Integer childFoldersCount) {
        this.childFoldersCount = nullIfNeg(childFoldersCount);
    }

    /**
     * Negative counts, such as the -1 used for unknown, become null. For example, -1 gives null
     * and 0 stays 0.
     */
    private static Integer nullIfNeg(Integer value) {
        return (value == null || value < 0) ? null : value;
    }

    public boolean isPromptForMetadata() {
        return promptForMetadata;
    }

    public void setPromptForMetadata(boolean promptForMetadata) {
        this.promptForMetadata = promptForMetadata;
    }

    public boolean isInhibitPropagation() {
        return inhibitPropagation;
    }

    public void setInhibitPropagation(boolean inhibitPropagation) {
        this.inhibitPropagation = inhibitPropagation;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getApplication() {
        return application;
    }

     @Override
     public boolean canCopy() {
         // libraries and links to libraries cannot be copied
         boolean isPermitted = super.canCopy()
                 && (!(isLibrary() || (getTarget() != null && getTarget().isLibrary())));

         return isPermitted;
     }

    /**
     * Additional permission checks for moving.
     */
     @Override
     public boolean canMove() {
         // Same rule as canCopy. A library, or a link whose target is a library, cannot be moved,
         // whatever the base permission says.
         boolean isPermitted = super.canMove()
                 && (!(isLibrary() || (getTarget() != null && getTarget().isLibrary())));

         return isPermitted;
     }

    @Override
    public String getType() {
        return "folder";
    }
    
    @Override
    public boolean isFile() {
        return false;
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    /**
     * Library kinds, each with the fixed text form written by toString and read back by forValue.
     */
    public enum LibraryType {
        SYSTEM,
        ENTERPRISE,
        PERSONAL_PRIVATE,
        PERSONAL_SHARED;

        @Override
        public String toString() {
            // These strings must match the ones forValue accepts, or values will not parse back.
            switch (this) {
                case SYSTEM:
                    return "system";

                case ENTERPRISE:
                    return "enterprise";

                case PERSONAL_PRIVATE:
                    return "personal.private";

                case PERSONAL_SHARED:
                    return "personal.shared";

                default:
                    return "";
            }
        }

        /**
         * Null or empty gives null. Any text other than the four lowercase names throws
         * IllegalArgumentException with no message. Matching is case-sensitive, so "System" fails.
         */
        public static LibraryType forValue(String libraryType) {
            if (StringUtils.isEmpty(libraryType)) {
                return null;
            } else if ("system".equals(libraryType)) {
                return SYSTEM;
            } else if ("enterprise".equals(libraryType)) {
                return ENTERPRISE;

            } else if ("personal.private".equals(libraryType)) {
                return PERSONAL_PRIVATE;

            } else if ("personal.shared".equals(libraryType)) {
                return PERSONAL_SHARED;
            } else {
                throw new IllegalArgumentException();
            }
        }
    }
}
