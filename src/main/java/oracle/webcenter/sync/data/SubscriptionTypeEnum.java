package oracle.webcenter.sync.data;

/**
 * Whether a subscription covers individual files or everything.
 */
public enum SubscriptionTypeEnum {
    /**
     * A subscription that only specifies which resource is subscribed. File(s) are
     * subscribed one by one.
     */
    SINGLE,
    /**
     * A subscription that specifies which resource is subscribed as well as more
     * details. All files are subscribed.
     */
    FULL;
}
