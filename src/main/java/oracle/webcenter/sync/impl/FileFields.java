/*
 * String constants naming the content server metadata fields and extra keys used when filling file
 * and revision objects, so code refers to each key through one shared name instead of a literal.
 * Each constant's value matches its Java name except dLatestRevisionId, whose value ends in
 * uppercase ID. The constants are grouped into regular d-prefixed fields, odd data fields, and
 * extra fields, which include x-prefixed names and request options.
 */
package oracle.webcenter.sync.impl;

/**
 * Holds no state and is used only through its static fields.
 */
public final class FileFields {

    /*
       WCC file fields needed to fill SyncClientImpl's File and Revision objects
     */
    public static final String dID = "dID";
    public static final String dOriginalName = "dOriginalName";
    public static final String dDocName = "dDocName";
    public static final String dDocAccount = "dDocAccount";
    public static final String dDocCreator = "dDocCreator";
    public static final String dDocOwner = "dDocOwner";
    public static final String dRevLabel = "dRevLabel";
    public static final String dRevRank = "dRevRank";
    public static final String dRevisionID = "dRevisionID";
    public static final String dDocType = "dDocType";
    public static final String dDocTitle = "dDocTitle";
    public static final String dDocAuthor = "dDocAuthor";
    public static final String dReleaseDate = "dReleaseDate";
    public static final String dDocCreatedDate = "dDocCreatedDate";
    public static final String dDocLastModifiedDate = "dDocLastModifiedDate";
    public static final String dDocLastModifier = "dDocLastModifier";
    public static final String dFormat = "dFormat";
    public static final String dFileSize = "dFileSize";
    public static final String dFlags = "dFlags";
    public static final String dExtension = "dExtension";
    public static final String dSecurityGroup = "dSecurityGroup";
    public static final String dWorkflowState = "dWorkflowState";
    public static final String dIsCheckedOut = "dIsCheckedOut";
    public static final String dCheckoutUser = "dCheckoutUser";
    /**
     * The Java name ends in Id while the key string is dLatestRevisionID; a literal typed to match
     * the constant name would not find this field.
     */
    public static final String dLatestRevisionId = "dLatestRevisionID";
    public static final String dCreateDate = "dCreateDate";
    public static final String dOutDate = "dOutDate";
    public static final String dInDate = "dInDate";
    public static final String dStatus = "dStatus";
    public static final String dRendition1 = "dRendition1";
    public static final String testedCapabilities = "testedCapabilities";

    /*
    Odd/Extra data fields
    */
    public static final String VaultFileSize = "VaultFileSize";
    public static final String IsAutoNumber = "IsAutoNumber";
    public static final String RevisionSelectionMethod = "RevisionSelectionMethod";

    /*
    Extra fields
     */
    public static final String DOC_INFO = "DOC_INFO";
    public static final String EXPIRED = "EXPIRED";
    public static final String primaryFile = "primaryFile";
    public static final String isForceCheckout = "isForceCheckout";
    public static final String xClbraUserList = "xClbraUserList";
    public static final String xClbraRoleList = "xClbraRoleList";
    public static final String xClbraAliasList = "xClbraAliasList";
    public static final String xIdcProfile = "xIdcProfile";
    public static final String dLatestActiveRevisionID = "dLatestActiveRevisionID";
    public static final String xComments = "xComments";
    public static final String allowUpdateOriginalName = "allowUpdateOriginalName";
}
