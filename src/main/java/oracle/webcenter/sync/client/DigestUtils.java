/*
 * Computes SHA-1 digests of raw bytes or of strings encoded as UTF-8, returning either the digest
 * bytes or a hex string built by Hex. Each call obtains a fresh MessageDigest, so no digest state
 * is shared between calls.
 */
package oracle.webcenter.sync.client;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.Charsets;

public final class DigestUtils
{
    public static final String SHA_1 = "SHA-1";
    public static final String SHA_256 = "SHA-256";
    private static MessageDigest getDigest(String algorithm)
    {
        try
        {
            return MessageDigest.getInstance(algorithm);
        }
        catch (NoSuchAlgorithmException e)
        {
            // An unavailable algorithm surfaces as an unchecked IllegalArgumentException, so
            // callers need no checked handling.
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] sha1(byte[] input)
    {
        MessageDigest digest = getDigest(SHA_1);
        return digest.digest(input);
    }

    public static byte[] sha1(String input)
    {
        MessageDigest digest = getDigest(SHA_1);
        return digest.digest(input.getBytes(Charsets.UTF_8));
    }

    public static String sha1Hex(byte[] input)
    {
        return Hex.toHexString(sha1(input));
    }

    public static String sha1Hex(String input)
    {
        return Hex.toHexString(sha1(input));
    }
}
