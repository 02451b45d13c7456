/*
 * Bit-test helper: true when flags and mask share any set bit.
 */
package oracle.webcenter.sync.impl;

public abstract class Flags {

    public static boolean checkAny(int flags, int flag) {
        return (flags & flag) != 0;
    }

}
