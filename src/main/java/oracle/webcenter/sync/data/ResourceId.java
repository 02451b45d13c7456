/*
 * Immutable key pairing an item id with its sync-account id, both required to be non-null. Its
 * hash is computed once in the constructor. toString and valueOf convert to and from the text
 * form: the account id, a hyphen, then the id. sha1Hex digests that same text on first use and
 * caches the result.
 */
package oracle.webcenter.sync.data;

import java.io.Serializable;

import oracle.webcenter.sync.client.DigestUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Unique resource identifier
 * 
 * 
 */
public final class ResourceId implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String SEPARATOR = "-";

    public final String id;
    public final String serverAccountId;
    private final int hashCode;
    private String sha1Hex;

    public ResourceId(String serverAccountId, String id) {
        if (id == null || serverAccountId == null) {
            throw new NullPointerException();
        }
        this.id = id;
        this.serverAccountId = serverAccountId;

        // Precomputed because both fields are final; equals uses it as a quick reject before
        // comparing the strings.
        this.hashCode = (31 + id.hashCode()) * 31 + serverAccountId.hashCode();
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ResourceId resourceID = (ResourceId) obj;
        if (this.hashCode != resourceID.hashCode) {
            return false;
        }

        if (!this.id.equals(resourceID.id) || !StringUtils.equals(serverAccountId, resourceID.serverAccountId)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return serverAccountId + SEPARATOR + id;
    }

    public static ResourceId valueOf(String str) {
        // Splits at the first hyphen, so "acc-12-3" gives account "acc" and id "12-3". An account
        // id containing a hyphen therefore does not survive a toString and valueOf round trip.
        int index = str.indexOf(SEPARATOR);
        if (index < 0) {
            throw new IllegalArgumentException("Value must be of the form [account id]" + SEPARATOR + "[id]");
        }

        String accountId = str.substring(0, index);
        String id = str.substring(++index);

        return new ResourceId(accountId, id);
    }

    /**
     * Computed on the first call from the same text toString returns, then reused.
     */
    public String sha1Hex() {
        if (sha1Hex == null) {
            sha1Hex = DigestUtils.sha1Hex(serverAccountId + SEPARATOR + id);
        }
        return sha1Hex;
    }
}
