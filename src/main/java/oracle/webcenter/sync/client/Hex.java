package oracle.webcenter.sync.client;

import java.nio.charset.StandardCharsets;

/**
 * Hex text for bytes: two lowercase digits per byte, high nibble first. The format is persisted
 * (passcode hashes, encrypted text, keys and IVs) and used for disk cache keys, which allow only
 * lowercase letters, so it must not change.
 */
public final class Hex {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private Hex() {
    }

    public static String toHexString(byte[] bytes) {
        char[] result = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            result[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0f];
            result[2 * i + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(result);
    }

    /**
     * Decodes hex text (digits of either case). Text that is not hex, such as an application key
     * given as a plain string, is taken as its UTF-8 bytes.
     */
    public static byte[] toBytes(String hex) {
        if (hex.length() % 2 != 0) {
            return hex.getBytes(StandardCharsets.UTF_8);
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return hex.getBytes(StandardCharsets.UTF_8);
            }
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }
}
