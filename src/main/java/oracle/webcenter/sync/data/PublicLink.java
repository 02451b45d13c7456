/*
 * Mutable data object for a public link that points at a file or folder by targetItemId, carrying
 * URL, role, timestamps, password, expiry state and scope. It inherits id and account handling,
 * equality and hashing from Resource. As a result, two links compare equal by link id and account
 * id, not by target.
 */
package oracle.webcenter.sync.data;

import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

/**
 * Public link (embedded in a file or folder)
 * 
 * 
 */
public final class PublicLink extends Resource implements Link {
    private static final long serialVersionUID = 1L;

    private String targetItemId;
    private String url;
    private LinkRole role;
    private Calendar expirationTime;
    private Calendar createdTime;
    private Calendar modifiedTime;
    private String password;
    private boolean expired;
    private PublicLinkScope scope;

    // Remove expiry time
    private boolean removeExpiry = false;

    /**
     * Leaves scope null, unlike the other two constructors, which default it to Anyone.
     */
    public PublicLink() {
    }

    /**
     * Creates transient link
     * 
     * @param targetItemId
     */
    public PublicLink(String targetItemId) {
        this.targetItemId = targetItemId;
        this.scope = PublicLinkScope.Anyone;
    }

    /**
     * Sets the link id through Resource.setId while the account id stays null. getResourceId would
     * therefore throw until an account id is set.
     */
    public PublicLink(String linkId, String targetId) {
        super.setId(linkId);
        this.targetItemId = targetId;
        this.scope = PublicLinkScope.Anyone;
    }

    public String getTargetItemId() {
        return targetItemId;
    }

    @Override
    public String getURL() {
        return url;
    }

    public void setUrl(String linkUrl) {
        this.url = linkUrl;
    }

    public LinkRole getRole() {
        return role;
    }

    public void setRole(LinkRole role) {
        this.role = role;
    }

    public Calendar getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Calendar createdTime) {
        this.createdTime = createdTime;
    }

    public Calendar getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(Calendar modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public Calendar getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(Calendar expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     * If true, expiration time will be removed (null)
     * 
     * @return
     */
    public boolean removeExpiry() {
        return this.removeExpiry;
    }

    /**
     * True to remove current expiry time
     * 
     * @param removeExpiry
     */
    public void setRemoveExpiry(boolean removeExpiry) {
        this.removeExpiry = removeExpiry;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isPasswordProtected() {
        // stripToNull turns null, empty and whitespace-only passwords into null, so a password of
        // three spaces counts as unprotected.
        return StringUtils.stripToNull(this.getPassword()) != null;
    }

    /**
     * A stored flag set by the caller; it is not computed from expirationTime.
     */
    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * Accepts null, which replaces the Anyone default set by the constructors.
     */
    public void setScope(PublicLinkScope scope) {
        this.scope = scope;
    }

    public PublicLinkScope getScope() {
        return scope;
    }

}
