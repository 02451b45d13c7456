package com.oracle.mobile.android.util;

import android.security.KeyPairGeneratorSpec;

import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.mobile.android.log.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStore.PrivateKeyEntry;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import oracle.webcenter.sync.client.Hex;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <h2>Crypto Helper</h2>
 * The helper class that encrypts and decrypts text with a PBKDF2-generated key. To increase security the helper also
 * delegate the creation of secure byte buffers (for safe content removal) and of the initialization vector.
 */
public final class Crypto {

    private static final String AES = "AES";

    // the RSA transformation and cipher used for encrypting the access codes
    private static final String RSA_CIPHER = "RSA/ECB/PKCS1Padding";

    private static final String RSA = "RSA";

    private static final String ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore";

    private static final int RSA_MAX_DATA = 245;

    private static final int RSA_CHUNK = 256;

    private static final int RSA_KEY_SIZE = 2048;

    private static final Logger LOG = LogUtil.getLogger(Crypto.class);

    private static byte[] defaultKey = null;

    static {
        try {
            AndroidSecureRandomFix.apply();
        } catch (final SecurityException se) {
            LOG.log(Level.SEVERE, "Failed to apply a fix to the Android secure random provider.", se);
        }
    }

    /**
     * Whether data encryption can be performed.
     * @return {@code true} if data encryption can be performed.
     */
    public static boolean hasDefaultKey() {
        return defaultKey != null;
    }

    /**
     * Sets the default key for encryption/decryption.
     * <p>
     * This must be destroyed when removing the application!
     * @param key default key.
     */
    public static void initializeDefaultKey(final byte[] key) {
        defaultKey = key;
    }

    /**
     * Constructs a safe credentials holder.
     * @param creds credentials (a password or pin)
     * @return the credentials holder.
     */
    public static CredentialsHolder constructHolder(final CharSequence creds) {
        return new CredentialsHolderImpl(creds);
    }

    /**
     * Gets the android key store.
     * @return The Android key store; null if the Android key store is not available or it cannot be
     *         created.
     */
    @SuppressWarnings("ConstantConditions")
    public static KeyStore getAndroidKeyStore() {
        KeyStore keyStore = null;
        if (isAndroidKeyStoreAvailable()) {
            try {
                keyStore = KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER);
                if (keyStore != null) {
                    keyStore.load(null);
                }
            } catch (final Exception e) {
                LOG.log(Level.INFO, "AndroidKeyStore not found or failed to initialize", e);
            }
        }

        return keyStore;
    }

    /**
     * Loads a private key entry from the Android key store.
     * @param keyAlias a key alias.
     * @return the private key entry, or null if loading failed.
     */
    public static PrivateKeyEntry getKeyStoreEntry(final String keyAlias) {
        final KeyStore ks = getAndroidKeyStore();
        PrivateKeyEntry result = null;
        if (ks != null) {
            try {
                result = (PrivateKeyEntry) ks.getEntry(keyAlias, null);
            } catch (final Exception e) {
                LOG.log(Level.SEVERE, "Failed to load private key from Android key store", e);
            }
        }

        return result;
    }

    /**
     * Creates a private key entry from the Android key store. Returns the existing key if a key already exists.
     * @param keyAlias a key alias.
     * @return the private key entry, or null if creation failed.
     */
    public static PrivateKeyEntry createKeyStoreEntry(final String keyAlias) {
        PrivateKeyEntry pke = getKeyStoreEntry(keyAlias);
        if (pke == null) {
            final KeyStore ks = getAndroidKeyStore();
            if (ks != null) {
                try {
                    LOG.log(Level.INFO, "Creating Android key store keys");
                    final Calendar start = Calendar.getInstance();
                    final Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR, 10);
                    final AlgorithmParameterSpec spec =
                            new KeyPairGeneratorSpec.Builder(ContentApplication.appCtx())
                                    .setKeyType(RSA)
                                    .setKeySize(RSA_KEY_SIZE)
                                    .setAlias(keyAlias)
                                    .setSubject(new X500Principal("CN=Oracle America"))
                                    .setSerialNumber(BigInteger.ONE)
                                    .setStartDate(start.getTime())
                                    .setEndDate(end.getTime())
                                    .build();
                    final SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
                    final KeyPairGenerator generator =
                            KeyPairGenerator.getInstance(RSA, ANDROID_KEYSTORE_PROVIDER);
                    generator.initialize(spec, random);
                    generator.generateKeyPair();

                    pke = getKeyStoreEntry(keyAlias);

                    LOG.log(Level.INFO, "Successfully created Android key store keys");
                } catch (final Exception e) {
                    LOG.log(Level.SEVERE, "Failed to create Android key store entry", e);
                }
            }
        }

        return pke;
    }

    /**
     * Encrypt data.
     * @param privateKey the private key
     * @param initVector the initialization vector
     * @param text the text to encrypt
     * @return the encrypted and hex-encoded data
     * @throws GeneralSecurityException in case of encryption errors
     */
    public static String encrypt(final SecretKey privateKey, final String initVector, final CharSequence text)
            throws GeneralSecurityException {
        final CredentialsHolderImpl holder = new CredentialsHolderImpl(text);
        try {
            final byte[] bytes = holder.getBytes();
            return encrypt(privateKey, initVector, bytes != null ? bytes : new byte[0]);
        } finally {
            holder.obfuscate();
        }
    }

    /**
     * Encrypt data.
     * @param privateKey the private key
     * @param initVector the initialization vector
     * @param bytes the bytes to encrypt
     * @return the encrypted and hex-encoded data
     * @throws GeneralSecurityException in case of encryption errors
     */
    public static String encrypt(final SecretKey privateKey, final String initVector, final byte[] bytes)
            throws GeneralSecurityException {
        final byte[] result =
                initializeCipher(Cipher.ENCRYPT_MODE, privateKey, initVector, CipherType.AES_CIPHER).doFinal(
                        bytes);
        final String hex = Hex.toHexString(result);
        Arrays.fill(result, (byte) 0);
        return hex;
    }

    /**
     * Decrypt data.
     * @param privateKey the private key
     * @param initVector the initialization vector
     * @param text the text to decrypt
     * @param type cipher type (encrypted with old or new cipher)
     * @return the decrypted data
     * @throws GeneralSecurityException in case of encryption errors
     */
    public static CredentialsHolder decrypt(final SecretKey privateKey, final String initVector,
            final String text, final CipherType type) throws GeneralSecurityException {
        final byte[] ciphertext = Hex.toBytes(text);
        final byte[] result =
                initializeCipher(Cipher.DECRYPT_MODE, privateKey, initVector, type).doFinal(ciphertext);
        final CredentialsHolderImpl credentials = new CredentialsHolderImpl(result);
        Arrays.fill(result, (byte) 0);
        return credentials;
    }

    /**
     * Decrypt data.
     * @param privateKey the private key
     * @param text the text to decrypt
     * @return the decrypted data
     * @throws GeneralSecurityException in case of encryption errors
     */
    public static CredentialsHolder decrypt(final PrivateKey privateKey, final String text)
            throws GeneralSecurityException {
        final Cipher cipher = Cipher.getInstance(RSA_CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        final byte[] result = cipher.doFinal(Hex.toBytes(text));
        return new CredentialsHolderImpl(result);
    }

    /**
     * Encrypt data.
     * @param publicKey the public key
     * @param text the text to encrypt
     * @return the encrypted and hex-encoded data
     * @throws GeneralSecurityException in case of encryption errors
     */
    public static String encrypt(final PublicKey publicKey, final CharSequence text)
            throws GeneralSecurityException {
        final CredentialsHolderImpl holder = new CredentialsHolderImpl(text);

        final Cipher cipher = Cipher.getInstance(RSA_CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        final byte[] bytes = holder.getBytes();
        final byte[] result = cipher.doFinal(bytes != null ? bytes : new byte[0]);

        holder.obfuscate();

        return Hex.toHexString(result);
    }

    /**
     * Secure hash is performed using SHA-256 algorithm. The bytes are salted to prevent using rainbow tables.
     * @param data the data to hash
     * @return the secure hash of the data
     */
    public static byte[] secureHash(final CharSequence data) {
        try {
            final CredentialsHolderImpl holder = new CredentialsHolderImpl(data);
            final MessageDigest digestor = MessageDigest.getInstance("SHA-256");
            digestor.update(defaultKey);

            return digestor.digest(holder.getBytes());
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to create passcode hash", e);
        }
    }

    /**
     * generates a {@link SecretKey} for use with AES from a secure password: the secret key is created with the PBKDF2
     * using {@code defaultKey} as salt and a 1000 iterations count with HMAC SHA-1
     * @param creds
     *        the secure password
     * @return a SecretKey for use with AES
     * @throws GeneralSecurityException in case of security protocol errors (e.g. no such provider)
     */
    public static SecretKey generateSecretKey(final CharSequence creds) throws GeneralSecurityException {
        final char[] password = new char[creds.length()];
        for (int i = 0; i < creds.length(); i++) {
            password[i] = creds.charAt(i);
        }

        try {
            final PBEKeySpec keySpec = new PBEKeySpec(password, defaultKey, 1000, 128);
            final SecretKey secretKey =
                    SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(keySpec);
            final PBEKey pbeKey = (PBEKey) secretKey;
            return new SecretKeySpec(pbeKey.getEncoded(), AES);
        } finally {
            // clear the copy of the password
            Arrays.fill(password, '\0');
        }
    }

    /**
     * Generates a hex-encoded initialization vector.
     * @return the initialization vector
     */
    public static String generateInitializationVector() {
        return Hex.toHexString(getRandomBytes(16));
    }

    /**
     * Create a defined amount of random bytes.
     * @param howMany the number of random bytes to create
     * @return the random bytes
     */
    public static byte[] getRandomBytes(final int howMany) {
        byte[] result;
        try {
            result = SecureRandom.getInstance("SHA1PRNG").generateSeed(howMany);
        } catch (final NoSuchAlgorithmException e) {
            LOG.log(Level.SEVERE, "Cannot generate random bytes", e);
            result = null;
        }

        return result;
    }

    /**
     * initialize a cipher (used to create both the encryptor and decryptor).
     * @param cipherMode the encryption/decryption mode
     * @param privateValue the private password
     * @param initVector the initialization vector
     * @param cipherType the cipher type (transformation)
     * @throws GeneralSecurityException in case of security protocol errors
     * @return the intialized cipher
     */
    private static Cipher initializeCipher(final int cipherMode, final CredentialsHolder privateValue,
            final String initVector, final CipherType cipherType) throws GeneralSecurityException {
        final CredentialsHolderImpl privateValueImpl = (CredentialsHolderImpl) privateValue;
        return initializeCipher(cipherMode, new SecretKeySpec(privateValueImpl.getBytes(), AES),
                initVector, cipherType);
    }

    /**
     * initialize a cipher for use with AES (used to create both the encryptor and decryptor).
     * @param cipherMode the encryption/decryption mode
     * @param key the secret key
     * @param initVector the initialization vector
     * @param cipherType the cipher type (transformation)
     * @throws GeneralSecurityException in case of security protocol errors
     * @return the intialized cipher
     */
    private static Cipher initializeCipher(final int cipherMode, final SecretKey key, final String initVector,
            final CipherType cipherType) throws GeneralSecurityException {
        final Cipher cipher = Cipher.getInstance(cipherType.getTransformation());

        // without an initialization vector the cipher is initialized with the key only
        if (initVector != null) {
            cipher.init(cipherMode, key, new IvParameterSpec(Hex.toBytes(initVector)));
        } else {
            cipher.init(cipherMode, key);
        }

        return cipher;
    }

    /**
     * construct a stream for encrypting with AES.
     * @param output the stream to wrap
     * @param privateValue the private value
     * @param initVector the initialization vector
     * @return the wrapped stream
     * @throws GeneralSecurityException in case of security protocol errors
     */
    public static OutputStream constructEncryptionStream(final OutputStream output,
            final CredentialsHolder privateValue, final String initVector) throws GeneralSecurityException {
        final Cipher cipher = initializeCipher(Cipher.ENCRYPT_MODE, privateValue, initVector, CipherType.AES_CIPHER);
        return new CipherOutputStream(output, cipher);
    }

    /**
     * construct a stream for decrypting with AES.
     * @param input the stream to wrap
     * @param privateValue the private value
     * @param initVector the initialization vector
     * @param encryptionType the type of the encryption employed to encrypt the data
     * @return the wrapped stream
     * @throws GeneralSecurityException in case of security protocol errors
     */
    public static InputStream constructDecryptionStream(final InputStream input, final CredentialsHolder privateValue,
            final String initVector, final CipherType encryptionType) throws GeneralSecurityException {
        try {
            final Cipher cipher = initializeCipher(Cipher.DECRYPT_MODE, privateValue, initVector, encryptionType);
            return new CipherInputStream(input, cipher);
        } catch (final GeneralSecurityException e) {
            IOUtils.closeQuietly(input);
            throw e;
        }
    }

    /**
     * Encrypt long data with the public key - note that the public keys have limit as to the max length of text the can
     * encrypt and this method splits the long data into smaller segments and encrypts each segment.
     * @param publicKey Public key for encryption
     * @param textToEncrypt The long text to encrypt
     * @return String hex encoding of the encrypted long text
     * @throws GeneralSecurityException in case of security protocol errors (e.g. no such provider)
     */
    public static String encryptLongData(final PublicKey publicKey, final CharSequence textToEncrypt)
            throws GeneralSecurityException {
        final StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < textToEncrypt.length(); ) {
            final int start = i;
            final int end = getChunkEnd(textToEncrypt, start, getMaxDataLengthToEncrypt());
            i = end;

            final CharSequence dataToEncrypt = textToEncrypt.subSequence(start, end);

            final String dataToAppend = encrypt(publicKey, dataToEncrypt);

            stringBuilder.append(dataToAppend);
        }

        return stringBuilder.toString();
    }

    /**
     * Decrypt the long data with the private key - note that the private keys have a limit as to the max length of
     * text the can generate and this method splits the long data into smaller segments and decrypts each segment.
     * @param privateKey Private key for encryption
     * @param textToDecrypt The long text to decrypt
     * @return string which is a combination of chunked and then decrypted string
     * @throws GeneralSecurityException in case of security protocol errors (e.g. no such provider)
     */
    public static CredentialsHolder decryptLongData(final PrivateKey privateKey,
            final String textToDecrypt) throws GeneralSecurityException {
        final StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < textToDecrypt.length(); i += getMaxEncryptedDataChunk()) {
            final int start = i;
            final int end = i + Math.min(getMaxEncryptedDataChunk(), textToDecrypt.length() - start);

            final String dataToDecrypt = textToDecrypt.substring(start, end);

            final CredentialsHolderImpl decryptedData =
                    (CredentialsHolderImpl) decrypt(privateKey, dataToDecrypt);

            stringBuilder.append(decryptedData.toCharArray());
        }

        return new CredentialsHolderImpl(stringBuilder.toString());
    }

    public static int getMaxDataLengthToEncrypt() {
        return RSA_MAX_DATA;
    }

    private static int getChunkEnd(final CharSequence text, final int start, final int maxBytes) {
        int end = start;
        int byteCount = 0;
        while (end < text.length()) {
            final char c = text.charAt(end);
            int charCount = 1;
            final int size;
            if (c < 0x80) {
                size = 1;
            } else if (c < 0x800) {
                size = 2;
            } else if (Character.isHighSurrogate(c) && end + 1 < text.length()
                    && Character.isLowSurrogate(text.charAt(end + 1))) {
                size = 4;
                charCount = 2;
            } else {
                size = 3;
            }
            if (byteCount + size > maxBytes) {
                break;
            }
            byteCount += size;
            end += charCount;
        }
        return end;
    }

    public static int getMaxEncryptedDataChunk() {
        return RSA_CHUNK * 2;
    }

    @SuppressWarnings("static-method")
    public static boolean isAndroidKeyStoreAvailable() {
        return true;
    }

    /**
     * A safe credentials holder. It ensures a secure deletion of data.
     * <p>
     * The safe credentials holder can be: null, have an empty value, and one with a string value.
     */
    public interface CredentialsHolder extends CharSequence {

        /**
         * Performs obfuscation of the credentials.
         * <p>
         * After performing obfuscation the security holder and the credentials stored internally can't be retrieved
         * anymore. The obfuscation process can not be undone and as such the security holder can't be restored.
         */
        void obfuscate();

        /**
         * @return Converts the current security data to an array of characters.
         */
        char[] toCharArray();

    }

    /**
     * internal implementation of the credentials holder interface.
     */
    private static class CredentialsHolderImpl implements CredentialsHolder {

        /**
         * the credentials are kept as an array of characters because it is easier to set all array items to {@code 0}
         * than it is to "delete" the content of a {@link String}.
         * <p>
         * We consider this as a minimum for securely handling security related data.
         */
        private char[] credentials;

        /**
         * constructs the holder from a char sequence. A copy of the argument is constructed (and stored as a char
         * array).
         * @param creds the credentials to store (may be {@code null} or empty, in which case nothing is stored)
         */
        public CredentialsHolderImpl(final CharSequence creds) {
            super();

            if (creds != null && creds.length() > 0) {
                credentials = new char[creds.length()];
                for (int i = 0; i < creds.length(); i++) {
                    credentials[i] = creds.charAt(i);
                }
            }
        }

        /**
         * constructs the holder from a byte array. The argument must be encoded with UTF-8 an will be decoded to a char
         * array.
         * @param bytes the byte array to construct the credentials from.
         */
        public CredentialsHolderImpl(final byte[] bytes) {
            super();

            final CharsetDecoder decoder = Charsets.UTF_8.newDecoder();
            final ByteBuffer buffer = ByteBuffer.wrap(bytes);
            try {
                final CharBuffer charBuffer = decoder.decode(buffer);
                credentials = new char[charBuffer.limit()];
                charBuffer.get(credentials);
            } catch (final CharacterCodingException e) {
                LOG.log(Level.SEVERE, "Failed to decode with UTF-8 charset");
            }
        }

        /**
         * encodes the credentials using UTF-8.
         * @return the credentials as a byte array (UTF-8 encoded) or <tt>null</tt>
         */
        public byte[] getBytes() {
            final CharsetEncoder encoder = Charsets.UTF_8.newEncoder();
            byte[] result = null;

            if (credentials != null) {
                ByteBuffer bb;
                try {
                    bb = encoder.encode(CharBuffer.wrap(credentials));
                    result = new byte[bb.limit()];
                    bb.get(result);
                } catch (final CharacterCodingException e) {
                    LOG.log(Level.SEVERE, "Failed to encode char sequence using UTF-8 char set");
                }
            }

            return result;
        }

        /**
         * Equality is only implemented for objects of the same type.
         * @param other the other object
         * @return whether the credentials are equal or not
         */
        @Override
        public boolean equals(final Object other) {
            if (!(other instanceof CredentialsHolderImpl)) {
                return false;
            }

            if (other == this) {
                return true;
            }

            final CredentialsHolderImpl obj = (CredentialsHolderImpl) other;
            return Arrays.equals(credentials, obj.credentials);
        }

        /**
         * Computes the hash code from the credentials characters.
         * @return the hash code of the credentials
         */
        @Override
        public int hashCode() {
            return new HashCodeBuilder().append(credentials).toHashCode();
        }

        /**
         * Gets a string representation of the credentials. Needs to be used with great care!
         * @return the credentials in a string
         */
        @Override
        public String toString() {
            return credentials != null ? new String(credentials) : "";
        }

        /**
         * Perform obfuscation of credentials: the internal array holding the credentials is overwritten and
         * nullified.
         */
        @Override
        public void obfuscate() {
            if (credentials != null) {
                Arrays.fill(credentials, '0');

                credentials = null;
            }
        }

        @Override
        public int length() {
            return credentials == null ? 0 : credentials.length;
        }

        @Override
        public char charAt(final int index) {
            if (index < 0 || index >= length()) {
                throw new IndexOutOfBoundsException();
            }

            return credentials[index];
        }

        @Override
        public CharSequence subSequence(final int start, final int end) {
            // sub sequences are not supported
            throw new UnsupportedOperationException();
        }

        @Override
        public char[] toCharArray() {
            return credentials != null ? credentials.clone() : null;
        }
    }

    /**
     * Encryption types that we support and can be used for stream ciphers or secured values.
     */
    public enum CipherType {

        /**
         * @deprecated Plain "AES" transformation without explicit block mode or padding.
         */
        @Deprecated
        OLD_MASTER_CIPHER {
            @Override
            @SuppressWarnings("deprecation")
            public String getTransformation() {
                return "AES";
            }
        },

        /**
         * @deprecated The AES/CTR transformation.
         */
        @Deprecated
        OLD_STREAM_CIPHER {
            @Override
            @SuppressWarnings("deprecation")
            public String getTransformation() {
                return "AES/CTR/PKCS5PADDING";
            }
        },

        /**
         * The AES/CBC cipher used for new encryption.
         */
        AES_CIPHER {
            @Override
            public String getTransformation() {
                return "AES/CBC/PKCS5Padding";
            }
        };

        public abstract String getTransformation();
    }

}
