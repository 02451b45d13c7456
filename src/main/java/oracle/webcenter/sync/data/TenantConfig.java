package oracle.webcenter.sync.data;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Generic characteristics of a Content Server tenant.
 */
public class TenantConfig {
    /**
     * Maximum file size supported by this server instance.
     */
    private final long maxFileSize;
    /**
     * List of blacklisted file extensions. May be empty but not null.
     */
    private final Set<String> extensionBlacklist;

    private LinkRole maxPublicLinkRole;

    public TenantConfig(long maxFileSize, String[] extensions, LinkRole maxPublicLinkRole) {
        this.maxFileSize = maxFileSize;
        // Null or empty input gives an empty immutable set, so getExtensionBlacklist never returns
        // null.
        if (extensions == null || extensions.length <= 0) {
            extensionBlacklist = Collections.emptySet();
        } else {
            Set<String> elist = new HashSet<String>(extensions.length);
            for (String e : extensions) {
                // Stored lowercased under a fixed locale, so lookups must lowercase the same way.
                // A null entry throws here.
                elist.add(e.toLowerCase(Locale.US));
            }
            extensionBlacklist = Collections.unmodifiableSet(elist);
        }
        this.maxPublicLinkRole = maxPublicLinkRole;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public Set<String> getExtensionBlacklist() {
        return extensionBlacklist;
    }

    public LinkRole getMaxPublicLinkRole() {
        return maxPublicLinkRole;
    }
}
