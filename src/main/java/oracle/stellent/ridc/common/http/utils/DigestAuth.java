/*
 * Computes the lowercase hex MD5 of "userName:realm:password", encoded as ISO-8859-1, for Digest
 * authentication. The text is assembled in a CharBuffer, encoded, hashed and turned into 32 hex
 * characters. The digest bytes and both buffers are then zeroed.
 */
package oracle.stellent.ridc.common.http.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class DigestAuth {
  private static final Charset ENCODING = Charset.forName("ISO-8859-1");
  private static final char[] HEX = 
      { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

  public static String hexMD5EncodedUserNamePasswordRealm(String userName, char[] password, String realm) {
    // The capacity covers both colons exactly. The text below is written as user, realm, password,
    // which is not the parameter order.
    CharBuffer unencoded = CharBuffer.allocate(userName.length() + 1 + password.length + realm.length() + 1);
    unencoded.put(userName);
    unencoded.put(':');
    unencoded.put(realm);
    unencoded.put(':');
    unencoded.put(password);
    ((Buffer) unencoded).flip();
    // Charset.encode replaces characters that ISO-8859-1 can't represent with the charset's
    // replacement byte before hashing.
    ByteBuffer unencodedBytes = ENCODING.encode(unencoded);
    byte[] unencodedBytes2 = new byte[unencodedBytes.limit()];
    unencodedBytes.get(unencodedBytes2);
    MessageDigest md5;
    try {
      md5 = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException ex) {
      // Every Java platform must provide MD5, so the checked exception is turned into an Error
      // instead of being declared.
      throw new Error(ex.toString());
    }
    byte[] encoded = md5.digest(unencodedBytes2);
    String result = toHex(encoded);

    //callers should clear the passwords, but clear
    //everything we have
    Arrays.fill(encoded, (byte) 0);
    Arrays.fill(unencodedBytes.array(), (byte) 0);
    Arrays.fill(unencoded.array(), '\0');

    return result;
  }

  private static final String toHex(byte[] a) {
    // Each byte yields two characters, high nibble first. Masking after the shift removes sign
    // extension, so the byte 0xAB gives "ab".
    StringBuffer buffer = new StringBuffer(2 * a.length);
    for (int i = 0; i < a.length; i++)
      buffer.append(HEX[(a[i] >> 4) & 0x0F]).append(HEX[a[i] & 0x0F]);
    return buffer.toString();
  }
}
