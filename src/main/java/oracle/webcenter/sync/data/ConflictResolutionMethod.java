package oracle.webcenter.sync.data;

/**
 * The conflict resolution type being done in the operation.
 */
public enum ConflictResolutionMethod {
    FailDuplicates,
    ResolveDuplicates,
    ReviseDuplicates,
    Inherit,;

    /**
     * Name of the HTTP header that goes with these values.
     */
    public static final String CONFLICT_RESOLUTION_HEADER = "X-ConflictResolutionMethod";
}
