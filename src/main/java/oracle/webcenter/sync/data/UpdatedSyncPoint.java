package oracle.webcenter.sync.data;

/**
 * An entry of UpdatedSyncPointList.
 */
public class UpdatedSyncPoint extends SyncDTO {
    private static final long serialVersionUID = 1L;
}
