/*
 * Base data object for server items, identified by an item id plus the id of the sync account it
 * came from, with a flag for cloud versus on-premises. Equality, hashing and the cached ResourceId
 * all derive from that id and account pair. Both should therefore be set before the object goes
 * into hash-based collections or getResourceId is called. Static helpers pull ids and the shared
 * account id out of collections.
 */
package oracle.webcenter.sync.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.webcenter.sync.client.SyncClient;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class Resource extends SyncDTO {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private ResourceId resourceId;
    private String serverAccountId;
    private boolean isCloud;

    public Resource() {
    }

    /**
     * Use {@link #Resource(String, String, boolean)} instead
     * 
     */
    @Deprecated
    public Resource(String objectId) {
        this.id = objectId;
    }

    public Resource(String serverAccountId, String objectId, boolean isCloud) {
        this.serverAccountId = serverAccountId;
        this.id = objectId;
        this.isCloud = isCloud;
    }

    /**
     * Item ID
     * 
     * @return item ID
     */
    public String getId() {
        return id;
    }

    public void setId(String objectId) {
        this.id = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Resource type. By default it's equals to data object name, but it is
     * possible to overwrite this method.
     * 
     * @return resource type
     */
    public String getResourceType() {
        // Uses the runtime class, so a PublicLink instance reports "PublicLink" unless a subclass
        // overrides this method.
        return this.getClass().getSimpleName();
    }

    /**
     * 
     * @return resource id
     */
    public ResourceId getResourceId() {
        // Built once and cached, so later setId, setServerAccountId or setSource calls do not
        // update it. ResourceId throws NullPointerException if either part is null at the first
        // call.
        if (resourceId == null) {
            resourceId = new ResourceId(getServerAccountId(), getId());
        }
        return resourceId;
    }

    /**
     * <em>service_account_id</em> getting from the {@link SyncClient}<br/>
     * if client null then <em>service_account_id</em> already set from
     * {@link #setServerAccountId(String)}
     * 
     * @param client
     */
    public void setSource(SyncClient client) {
        // A null client changes nothing, keeping whatever account id and cloud flag were set
        // before.
        if (client != null) {
            this.isCloud = client.isCloud();
            this.serverAccountId = client.getServerAccountId();
        }
    }

    public void setServerAccountId(String serverAccountId) {
        this.serverAccountId = serverAccountId;
    }

    /**
     * 
     * @return true if cloud service or false if on-premises
     */
    public boolean isCloud() {
        return isCloud;
    }

    /**
     * @return associated sync-account ID
     * @see SyncAccount#getId()
     */
    public String getServerAccountId() {
        return serverAccountId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof Resource)) {
            return false;
        }
        Resource other = (Resource) obj;
        // StringUtils.equals treats two nulls as equal, so resources with null id and null account
        // compare equal. Name and isCloud are ignored, and instances of different subclasses can
        // be equal.
        if (!StringUtils.equals(this.getId(), other.getId()) || !StringUtils.equals(this.getServerAccountId(), other.getServerAccountId())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two values as equals, with ObjectUtils.hashCode giving 0 for null, so hash
        // and equality stay consistent.
        int result = ObjectUtils.hashCode(getId());
        result = 31 * result + ObjectUtils.hashCode(serverAccountId);
        return result;
    }

    @Override
    public String toString() {
        return "resourceType=" + getResourceType() + ", id=" + id + ", name=" + name;
    }

    public static List<String> getIds(Collection<? extends Resource> collection) {
        // A null collection yields an empty list rather than an exception. Order follows the
        // collection's iterator, and null ids are kept.
        int initalSize = (collection == null) ? 0 : collection.size();
        List<String> ids = new ArrayList<>(initalSize);
        if (collection != null) {
            for (Resource r : collection) {
                ids.add(r.getId());
            }
        }
        return ids;
    }

    /**
     * Returns the account id shared by all resources, or null for an empty collection. Leading
     * null account ids are skipped when picking the first value. Validate.isTrue throws
     * IllegalArgumentException when a later element differs from it, and a null collection throws
     * NullPointerException from the loop.
     */
    public static String getAccountId(Collection<? extends Resource> collection) {
        String accountId = null;
        for (Resource r : collection) {
            if (accountId == null) {
                accountId = r.getServerAccountId();
            } else {
                Validate.isTrue(StringUtils.equals(accountId, r.getServerAccountId()));
            }
        }
        return accountId;
    }
}
