package oracle.webcenter.sync.client;

/**
 * Class to define constants that can be used in place of a specific revision id when interacting with the server.
 * 
 */
public final class RevisionAlias {

    /**
     * Represents the most recently created revision of an item.
     */
    public static final String LATEST = "@latest";
    
    /** 
     * Represents the most recently released revision of an item.
     */
    public static final String LATEST_RELEASED = "@latestReleased";

}
