/*
 * Bit-mask constants for item flag words; each is a single distinct bit, so several combine with
 * OR and are tested through the inherited checkAny.
 */
package oracle.webcenter.sync.impl;

public final class FFlags extends Flags {

    public static final int F_IS_ANNOTATED_ANY_REVISION = 0x0001;
    public static final int F_IS_ANNOTATED_LATEST_REVISION = 0x0002;
    public static final int F_IS_SYNCED = 0x0004;
    public static final int F_IS_SHARED = 0x0008;
    public static final int F_IS_LINKED = 0x0010;
    public static final int F_IS_IN_TRASH = 0x0040;
    public static final int F_IS_DIRECT_CONVERSATION = 0x2000;

}
