/*
 * Builds HTTP Basic authorization values. The user name and password are joined with a colon,
 * turned into UTF-8 bytes, Base64-encoded by a local encoder and prefixed with "Basic ". The
 * char[] overloads, including the one taking BasicCredentials, go through buffers that are zeroed
 * once the result string exists. The encoder always pads with '=' to whole four-character groups.
 */
package oracle.stellent.ridc.common.http.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

import oracle.stellent.ridc.auth.Credentials;

public final class BasicAuth {
  private static final Charset ENCODING = Charset.forName("UTF-8");
  /**
   * The standard Base64 alphabet. A six-bit value from 0 to 63 indexes its output character.
   */
  private static final byte[] BASE64_CHARS = 
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

  /**
   * Example: "u" and "p" give "u:p", bytes 75 3A 70, which encode to "dTpw", so the result is
   * "Basic dTpw".
   */
  public static String authorization(String userName, String password) {
    String unencoded = userName + ":" + password;
    String encoded = new String(encodeBase64(unencoded.getBytes(ENCODING)), ENCODING);
    return "Basic " + encoded;
  }
  
  public static String authorization(String userName, char[] password) {
    String base64EncodedVersion = base64EncodedUserNamePassword(userName, password);
    return "Basic " + base64EncodedVersion;
  }
  
  public static String base64EncodedUserNamePassword(String userName, char[] password) {
    // The capacity is exact: the name length, one for the colon, and the password length.
    CharBuffer unencoded = CharBuffer.allocate(userName.length() + 1 + password.length);
    unencoded.put(userName);
    unencoded.put(':');
    unencoded.put(password);
    ((Buffer) unencoded).flip();
    ByteBuffer unencodedBytes = ENCODING.encode(unencoded);
    // The encoded buffer's backing array can be longer than its content, so only the limit() bytes
    // are copied out for Base64.
    byte[] unencodedBytes2 = new byte[unencodedBytes.limit()];
    unencodedBytes.get(unencodedBytes2);
    byte[] encoded = encodeBase64(unencodedBytes2);
    String result = new String(encoded, ENCODING);

    // Clean up everything
    Arrays.fill(encoded, (byte) 0);
    // Zeroing the backing arrays of both buffers clears the password copies made while encoding.
    // The returned String can't be cleared.
    Arrays.fill(unencodedBytes.array(), (byte) 0);
    Arrays.fill(unencoded.array(), '\0');

    return result;
  }

  public static String authorization(Credentials.BasicCredentials credentials) {
    String userName = credentials.getUserName();
    char[] password = credentials.getPassword();
    return authorization(userName, password);
  }

  private static byte[] encodeBase64(byte[] input) {
    // Four output characters for each started group of three input bytes, padding included. For
    // example, 5 bytes give ((5 + 2) / 3) * 4 = 8.
    int resultLength = ((input.length + 2) / 3) * 4;
    byte[] result = new byte[resultLength];

    // Convert 3 bytes to 4 bytes, converting to 6 bit values
    int i = 0;
    int j = 0;
    // Each pass takes up to three bytes. i is advanced three times per pass even past the end,
    // which ends the loop after a final partial group.
    while (i < input.length) {
      int accum = unsignedByteToInt(input[i++]) << 8;

      // Despite their names, these flags are true when the group's second and third bytes exist. A
      // missing byte turns its output position into '='.
      boolean havePadding1 = false;
      boolean havePadding2 = false;

      if (i < input.length) {
        accum |= unsignedByteToInt(input[i]);
        havePadding1 = true;
      }

      // The shift happens even when bytes are absent, so the group always sits in 24 bits, with
      // zero bits in place of missing bytes.
      accum <<= 8;
      i++;

      if (i < input.length) {
        accum |= unsignedByteToInt(input[i]);
        havePadding2 = true;
      }

      // Output is filled from the fourth character back to the first. Each step takes the low six
      // bits and then shifts right by six.
      result[j + 3] = havePadding2 ? BASE64_CHARS[accum & 0x3F] : (byte) '=';
      accum >>= 6;

      result[j + 2] = havePadding1 ? BASE64_CHARS[accum & 0x3F] : (byte) '=';
      accum >>= 6;

      result[j + 1] = BASE64_CHARS[accum & 0x3F];
      accum >>= 6;

      result[j + 0] = BASE64_CHARS[accum & 0x3F];
      j += 4;
      i++;
    }

    return result;
  }

  /**
   * Masking removes sign extension, so a byte such as -1 maps to 255 rather than -1 before it is
   * shifted into the accumulator.
   */
  private static int unsignedByteToInt(byte b) {
    return b & 0xFF;
  }
}
