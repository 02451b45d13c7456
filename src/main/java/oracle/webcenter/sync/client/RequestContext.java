/*
 * Holds one request's values in an immutable object: server account id, public link id and access
 * code, resource id and a redirect flag. One context per thread is kept in a static ThreadLocal.
 * Callers store it with setCurrent and read it back through getCurrent or the two static
 * public-link getters. They call clearCurrent when done, or a reused thread keeps the old context
 * for its next request. Equality and hashing look only at the link id, access code and redirect
 * flag.
 */
package oracle.webcenter.sync.client;

import java.io.Serializable;

import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang.StringUtils;

/**
 * To represent certain hooks concerning the current active request. The current context is stored in a {@link ThreadLocal}.
 *        <p>
 *        This class is immutable
 */
public final class RequestContext implements Serializable{

    // ===================== members ==============================
    public final String serverAccountId;
    public final String publicLinkId;
    public final String publicLinkAccessCode;
    public final boolean allowRedirects;
    public final ResourceId resourceId;
    
    // =====================constructor ==========================

    public RequestContext(String serverAccountId, String publicLinkId, String publicLinkAccessCode, ResourceId resourceId, boolean allowRedirects) {
        super();
        this.serverAccountId = serverAccountId;
        this.publicLinkId = publicLinkId;
        this.publicLinkAccessCode = publicLinkAccessCode;
        this.allowRedirects = allowRedirects;
        this.resourceId = resourceId;
    }
    
    public RequestContext(String serverAccountId, String publicLinkId, String publicLinkAccessCode, ResourceId resourceId) {
        // Leaves allowRedirects false.
        this(serverAccountId, publicLinkId, publicLinkAccessCode, resourceId, false);
    }

    // ====================== equals ======================================
    
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RequestContext that = (RequestContext) o;

        // serverAccountId and resourceId are not compared, so contexts for different accounts but
        // the same link, code and flag are equal; StringUtils.equals counts two nulls as equal.
        if (!StringUtils.equals(this.publicLinkId, that.publicLinkId)) return false;
        if (!StringUtils.equals(this.publicLinkAccessCode, that.publicLinkAccessCode)) return false;
        if (this.allowRedirects != that.allowRedirects) return false;
        
        return true;
    }

    public int hashCode() {
        // Uses the same three fields as equals; e.g. null id, null code and allowRedirects true
        // give 0, then 31*0+0 = 0, then 31*0+1 = 1.
        int result = publicLinkId != null ? publicLinkId.hashCode() : 0;
        result = 31 * result + (publicLinkAccessCode != null ? publicLinkAccessCode.hashCode() : 0);
        result = 31 * result + (allowRedirects ? 1 : 0);
        return result;
    }

    //========================= static methods ====================================
    
    static private final ThreadLocal<RequestContext> contextThreadLocal = new ThreadLocal<RequestContext>();

    static public String getPublicLinkId() {
        final RequestContext context = contextThreadLocal.get();
        // Null when no context has been set on the calling thread.
        return context != null ? context.publicLinkId : null;
    }

    static public String getPublicLinkAccessCode() {
        final RequestContext context = contextThreadLocal.get();
        return context != null ? context.publicLinkAccessCode : null;
    }

    static public RequestContext getCurrent() {
        return contextThreadLocal.get();
    }

    static public void setCurrent(RequestContext context) {
        contextThreadLocal.set(context);
    }

    static public void clearCurrent() {
        // remove drops the thread's entry rather than storing null in it.
        contextThreadLocal.remove();
    }

}
