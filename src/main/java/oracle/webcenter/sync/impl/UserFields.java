package oracle.webcenter.sync.impl;

/**
 * This is a list of fields from the UserInfo result set.
 * 
 */
public class UserFields
{
    /**
     * Each value equals its constant name and must match the UserInfo column name exactly.
     */
    public final static String dUserID = "dUserID";
    public final static String dName = "dName";
    public final static String dEmail = "dEmail";
    public final static String dFullName = "dFullName";
    public final static String dLoginName = "dLoginName";
    public final static String dUserQuota = "dUserQuota";
    public final static String dUserQuotaUsed = "dUserQuotaUsed";
}
