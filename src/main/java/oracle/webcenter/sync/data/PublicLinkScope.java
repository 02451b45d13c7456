/*
 * Maps each public-link scope to the string the server stores for it, and back again.
 */
package oracle.webcenter.sync.data;

/**
 * Public-link scope configuration enumeration
 * 
 * 
 */
public enum PublicLinkScope {
    Anyone("@everybody"), ServiceUsers("@serviceinstance");

    private final String serverRepresentation;

    /**
     * Server representation aka stored value
     * 
     * @return
     */
    public String getServerRepresentation() {
        return serverRepresentation;
    }

    public static PublicLinkScope parse(String value) {
        if (value == null)
            return null;

        for (PublicLinkScope scope : values()) {
            if (value.equals(scope.getServerRepresentation())) {
                return scope;
            }
        }
        // unknown scope
        return null;
    }

    private PublicLinkScope(String serverRepresentation) {
        this.serverRepresentation = serverRepresentation;
    }
}
