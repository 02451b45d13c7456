/*
 * Bit masks 0x4 and 0x8 for virus-scan status, added to those of Flags.
 */
package oracle.webcenter.sync.impl;

public final class DFlags extends Flags {

  public static final int F_IS_VIRUS_SCANNED       = 0x4;
  public static final int F_IS_VIRUS_SCAN_SUCCESSFUL = 0x8;
}
