/*
 * Groups a mutable list of PublicLink objects with the server's link settings, which are held in
 * the nested LinksConfiguration. Iteration and getLinks both expose the same backing list, so
 * callers fill the list by adding to getLinks directly. linksConfig stays null until
 * setLinksConfig is called. LinksConfiguration records the maximum and default link roles, the
 * scope restriction and the disclaimer options.
 */
package oracle.webcenter.sync.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of public links and server links configuration
 * 
 * 
 */
public final class PublicLinkList implements Iterable<PublicLink> {
    /**
     * Null until setLinksConfig is called; the constructor does not set it.
     */
    private LinksConfiguration linksConfig;
    private final List<PublicLink> links;

    public PublicLinkList() {
        this.links = new ArrayList<PublicLink>();
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it show up when iterating
     * this object.
     */
    public List<PublicLink> getLinks() {
        return links;
    }

    @Override
    public Iterator<PublicLink> iterator() {
        // Delegates to the backing ArrayList, so removing through this iterator removes from the
        // same list getLinks returns.
        return links.iterator();
    }

    /**
     * Server links configuration
     * 
     * @return
     */
    public LinksConfiguration getLinksConfig() {
        return linksConfig;
    }

    public void setLinksConfig(LinksConfiguration config) {
        this.linksConfig = config;
    }

    /**
     * Server links configuration
     * 
     * 
     */
    public static class LinksConfiguration implements Serializable {

        private static final long serialVersionUID = 1L;

        private String customDisclaimer;
        private PublicLinkScope scopeRestriction;
        private boolean displayDisclaimer = false;
        private boolean displayCustomDisclaimer = false;
        private LinkRole maxLinkRole;
        private LinkRole defaultLinkRole;

        /**
         * Both roles are stored as given, null included. The scope restriction and custom
         * disclaimer start null, and both display flags start false.
         */
        public LinksConfiguration(LinkRole maxLinkRole, LinkRole defaultLinkRole) {
            super();
            this.maxLinkRole = maxLinkRole;
            this.defaultLinkRole = defaultLinkRole;
        }

        public LinkRole getMaxLinkRole() {
            return maxLinkRole;
        }

        public void setMaxLinkRole(LinkRole maxLinkRole) {
            this.maxLinkRole = maxLinkRole;
        }

        public LinkRole getDefaultLinkRole() {
            return defaultLinkRole;
        }

        public void setDefaultLinkRole(LinkRole defaultLinkRole) {
            this.defaultLinkRole = defaultLinkRole;
        }

        public PublicLinkScope getScopeRestriction() {
            return scopeRestriction;
        }

        public void setScopeRestriction(PublicLinkScope scopeRestriction) {
            this.scopeRestriction = scopeRestriction;
        }

        public boolean isDisplayDisclaimer() {
            return displayDisclaimer;
        }

        public void setDisplayDisclaimer(boolean displayDisclaimer) {
            this.displayDisclaimer = displayDisclaimer;
        }

        public boolean isDisplayCustomDisclaimer() {
            return displayCustomDisclaimer;
        }

        public void setDisplayCustomDisclaimer(boolean displayCustomDisclaimer) {
            this.displayCustomDisclaimer = displayCustomDisclaimer;
        }

        /**
         * Checks only for null, so an empty or blank disclaimer string still counts as present.
         */
        public boolean hasCustomDisclaimer() {
            return customDisclaimer != null;
        }

        public String getCustomDisclaimer() {
            return customDisclaimer;
        }

        public void setCustomDisclaimer(String customDisclaimer) {
            this.customDisclaimer = customDisclaimer;
        }

    }
}
