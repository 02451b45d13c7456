package oracle.webcenter.sync.data;

public class UserInfo extends User {

    private static final long serialVersionUID = 1L;

    /**
     * This field shadows User's email. The overriding accessors below use only this copy, so
     * User's own field keeps its default.
     */
    private String email = "";

    private long quota;

    private long quotaUsed;

    private long trashSize;

    /**
     * Null until setTenantConfig is called, because the constructor does not take one.
     */
    private TenantConfig tenantConfig = null;
    
    public UserInfo(String id, String name, long quota, long quotaUsed, long trashSize) {
        super(id, name);
        this.quota = quota;
        this.quotaUsed = quotaUsed;
        this.trashSize = trashSize;
    }

    @Override
    public String getResourceType() {
        return "User";
    }

    /**
     * @param email the email to set
     */
    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return the email
     */
    @Override
    public String getEmail() {
        return email;
    }

    /**
     * @return quota for this user
     */
    public long getQuota() {
        return quota;
    }

    /**
     * @return quota used by this user
     */
    public long getQuotaUsed() {
        return quotaUsed;
    }

    /**
     * @return the size of the trash
     */
    public long getTrashSize() {
        return trashSize;
    }

    /**
     * @return the tenantConfig
     */
    public TenantConfig getTenantConfig() {
        return tenantConfig;
    }

    /**
     * @param tenantConfig the tenantConfig to set
     */
    public void setTenantConfig(TenantConfig tenantConfig) {
        this.tenantConfig = tenantConfig;
    }
}
