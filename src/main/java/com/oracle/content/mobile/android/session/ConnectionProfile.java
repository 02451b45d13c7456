package com.oracle.content.mobile.android.session;

import android.net.Uri;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.Crypto;

import java.io.Serializable;
import java.security.KeyStore;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.IllegalBlockSizeException;

import oracle.webcenter.sync.client.AuthenticationType;
import oracle.webcenter.sync.client.DigestUtils;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.UnauthorizedException;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * ConnectionProfile holds the account settings of a server connection.
 * This profile manages the encryption of the password if Android KeyStore is available on the device.
 */
public final class ConnectionProfile implements Serializable {
    private static final String AUTH_REVOKED = "REVOKED";

    public enum ServerType {CLOUD, WCC}

    private static final long NON_INITIALIZED_ID = 0;
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LogUtil.getLogger(ConnectionProfile.class);

    /**
     * Denote that a synchronization is available only over the wifi
     */
    private static final int SYNC_WIFI_ONLY = (0x1 << 9); // 512

    /**
     * Denote that automatic synchronization is enabled
     */
    private static final int AUTO_SYNC = (0x1 << 10); // 1024

    private long id = NON_INITIALIZED_ID;
    private String name = null;
    private String username = null;
    private String encryptedPassword = null;
    private Crypto.CredentialsHolder password = null;
    private String connectionUri = null;
    private final ServerType serverType;

    private Calendar lastAccessTime;

    // Integer format, -1 never, >0 last time in Second (UTC) since January 1, 1970

    private long lastSyncTime = -1;

    // Integer format, -1 never, >0 last time in Second (UTC) since January 1, 1970

    private long lastSuccessFullSyncTime = -1;
    private String syncMessage;
    /**
     * New profiles start with Wi-Fi-only sync on and automatic sync off.
     */
    private int autoSyncFlags = SYNC_WIFI_ONLY;

    private String accountId;
    private String deviceId;
    private String deviceName;
    private final String HTTP_PROTOCOL = "https://";

    private AuthenticationType authenticationType;
    private long refreshTime;
    private String authenticationId;
    private int refreshRateInSec;
    private String osnToken;
    private String userId;
    private boolean bearerMigration;

    /**
     * Default constructor
     */
    public ConnectionProfile() {

        // The server type comes from the application at construction and is final afterwards.
        serverType = ContentApplication.appCtx().isCloud() ? ServerType.CLOUD : ServerType.WCC;
    }

    public ConnectionProfile(final ConnectionProfile accountInfo) {
        // Through this(), the server type comes from the application, not from accountInfo.
        this();
        Validate.notNull(accountInfo);
        id = accountInfo.id;
        accountId = accountInfo.accountId;
        connectionUri = accountInfo.connectionUri;
        name = accountInfo.name;
        encryptedPassword = accountInfo.encryptedPassword;
        password = Crypto.constructHolder(accountInfo.password);
        username = accountInfo.username;
        deviceId = accountInfo.deviceId;
        deviceName = accountInfo.deviceName;
        lastAccessTime = accountInfo.lastAccessTime;
        lastSyncTime = accountInfo.lastSyncTime;
        lastSuccessFullSyncTime = accountInfo.lastSuccessFullSyncTime;
        syncMessage = accountInfo.syncMessage;
        autoSyncFlags = accountInfo.autoSyncFlags;

        authenticationType = accountInfo.authenticationType;
        refreshTime = accountInfo.refreshTime;
        authenticationId = accountInfo.authenticationId;
        userId = accountInfo.userId;
        refreshRateInSec = accountInfo.refreshRateInSec;
        osnToken = accountInfo.osnToken;
        bearerMigration = accountInfo.bearerMigration;
    }

    /**
     * @return the unique identifier of this profile
     */
    public long getId() {
        return id;
    }

    /**
     * Update of the id of the connection profile
     *
     * @param id
     */
    public void setId(final long id) {
        // The id may be assigned once, while it still holds NON_INITIALIZED_ID. Assigning 0 leaves
        // it unassigned, and isNewAccount stays true.
        if (this.id != NON_INITIALIZED_ID) {
            final String message = MessageFormat.format("Unable to set the ID of an account when the account was already loaded from the database and initialized with an ID of ''{0}''",
                    Long.valueOf(this.id));
            throw new IllegalStateException(message);
        } else {
            this.id = id;
        }
    }

    /**
     * @return Return the accountId of the account, if not already generate it will be computed by the computer
     * to uniquely identify the instance
     */
    public String getAccountId() {
        // Derived lazily and cached as the SHA-1 hex of "username@connectionUri". It stays null
        // until both parts are set.
        if (accountId == null && username != null && connectionUri != null) {
            final StringBuilder sb = new StringBuilder(30);
            sb.append(username).append("@").append(connectionUri);
            accountId = DigestUtils.sha1Hex(sb.toString());
        }
        return accountId;
    }

    /**
     * Set the account location
     *
     * @param location new account location
     */

    public void setAccountId(final String location) {
        // Only a null id may be assigned. Once it is set or derived by getAccountId, it changes
        // only when setUsername or setConnectionUri clears it.
        if (accountId == null)
            accountId = location;
        else
            throw new UnsupportedOperationException("Accound it cannot be updated");
    }

    /**
     * Get the server type
     *
     * @return {@link ServerType} cloud or WCC
     */
    public ServerType getServerType() {
        return serverType;
    }

    public boolean isCloud() {
        return serverType == ServerType.CLOUD;
    }

    /**
     * Get the assigned name
     *
     * @return the connection profile's name
     */
    public String getName() {
        return name;
    }

    /**
     * Update the connection name
     *
     * @param name the new profile name
     */
    public void setName(final String name) {
        this.name = name;
    }


    /**
     * Get the username associated with the connection profile
     *
     * @return The profile's username
     */
    public String getUsername() {
        return username;
    }

    /**
     * Update the username associated with the connection profile
     *
     * @param username new connection profile's username.
     */
    public void setUsername(final String username) {
        this.username = username;
        // The cached account id is dropped so the next getAccountId derives it from the new
        // username.
        accountId = null;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    /**
     * @return associated connection profile's password
     */
    public Crypto.CredentialsHolder getPassword() {
        // With a key pair present, only the encrypted form is read, so a value kept in the plain
        // holder is not returned. Without a key pair, the plain holder is returned as is.
        final KeyStore.PrivateKeyEntry keyEntry = SecurityManager.instance().getPrivateKey();
        if (keyEntry != null) {
            if (StringUtils.isNotEmpty(this.encryptedPassword)) {
                try {
                    // Ciphertext no longer than one chunk is decrypted in one piece. Longer values
                    // were produced by encryptLongData.
                    return this.encryptedPassword.length() <= Crypto.getMaxEncryptedDataChunk() ?
                            Crypto.decrypt(keyEntry.getPrivateKey() ,this.encryptedPassword) :
                                Crypto.decryptLongData(keyEntry.getPrivateKey() ,this.encryptedPassword);
                }
                catch (Exception cex) {
                    // A decryption failure is logged, and the method returns null, the same as
                    // having no stored password.
                    LOG.log(Level.SEVERE, "Failed to decrypt password", cex);
                }
            }
            return null;
        }
        else {
            return password;
        }
    }

    /**
     * Update the password if AndroidKeyStore is available it will be encrypted
     *
     * @param password
     */
    public void setPassword(final CharSequence password) {
        // Both forms are cleared first so at most one holds the new password. Null or empty input
        // leaves the profile with no password.
        this.password = null;
        this.encryptedPassword = null;
        if (password != null && password.length() > 0) {
            try {
                final KeyStore.PrivateKeyEntry keyEntry = SecurityManager.instance().getPrivateKey();
                if (keyEntry != null) {
                    // Input over the single-block limit goes through the chunked variant, which
                    // getPassword picks back by ciphertext length.
                    if (password.length() <= Crypto.getMaxDataLengthToEncrypt()) {
                        encryptedPassword= Crypto.encrypt(keyEntry.getCertificate().getPublicKey() , password);
                    }
                    else {
                        encryptedPassword = Crypto.encryptLongData(keyEntry.getCertificate().getPublicKey(), password);
                    }
                }
                else {
                    this.password = Crypto.constructHolder(password);
                }
            }
            catch (final IllegalBlockSizeException ibex) {
                // A block size failure reaches the caller as a too-long password with a
                // user-facing message. Any other failure is only logged and leaves no password
                // stored.
                throw new IllegalArgumentException(ContentApplication.appCtx().getString(R.string.login_error_input_password_too_long), ibex);
            }
            catch (final Exception cex) {
                LOG.log(Level.SEVERE, "Failed to encrypt password", cex);
            }
        }
    }

    /**
     * Get the URI associated with the connection profile.
     *
     * @return connection's URI
     */
    public String getConnectionUri() {
        return connectionUri;
    }

    public String getPrettyConnectionUri() {
        if (connectionUri.startsWith(HTTP_PROTOCOL)) {
            return StringUtils.substring(connectionUri, connectionUri.indexOf(HTTP_PROTOCOL) + HTTP_PROTOCOL.length());
        } else {
            return connectionUri;
        }
    }

    /**
     * Update the Connection's URI
     *
     * @param connectionUri new connection profile's URI.
     */
    public void setConnectionUri(final String connectionUri) {
        this.connectionUri = connectionUri;
        // The cached account id is dropped so the next getAccountId derives it from the new URI.
        accountId = null;
    }

    /**
     * Get the last access time value
     *
     * @return last access time
     */
    public Calendar getLastAccessTime() {
        return lastAccessTime;
    }

    /**
     * Update the access time
     *
     * @param lastAccessTime new last access time
     */
    public void setLastAccessTime(final Calendar lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    /**
     * @return Last synchronization time value
     */
    public long getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * Update the last synchronization time for the account
     *
     * @param lastSyncTime last synchronization time
     */
    public void setLastSyncTime(final long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    /**
     * @return get the last successfully synchronization time
     */
    public long getLastSuccessFullSyncTime() {
        return lastSuccessFullSyncTime;
    }

    /**
     * Update the last successfull synchronization time value
     *
     * @param lastSuccessFullSyncTime
     */
    public void setLastSuccessFullSyncTime(final long lastSuccessFullSyncTime) {
        this.lastSuccessFullSyncTime = lastSuccessFullSyncTime;
    }

    public String getSyncMessage() {
        return syncMessage;
    }

    public void setSyncMessage(final String syncMessage) {
        this.syncMessage = syncMessage;
    }

    /**
     * Check if the given flags are part of the profiles flags
     *
     * @param flags
     * @return
     */
    private boolean checkFlag(final int flags) {
        // True only when every bit in flags is set, so a combined mask needs all of its bits.
        return (autoSyncFlags & flags) == flags;
    }

    /**
     * Set new flag values
     *
     * @param flags the new flag value
     * @param value indicate if the flags must be set to active or not
     */
    private void setFlag(final int flags, final boolean value) {
        // Only the given bits change: with 1536 (both flags set), clearing AUTO_SYNC leaves 512.
        if (value) {
            autoSyncFlags |= flags;
        } else {
            autoSyncFlags &= ~flags;
        }
    }

    /**
     * Return the flag value associated with the connection
     *
     * @return the flags associated with the connection profile
     */
    public int getAutoSyncFlags() {
        return autoSyncFlags;
    }

    /**
     * Update the profile autoSyncFlags value
     *
     * @param autoSyncFlags updated autoSyncFlags
     */
    public void setAutoSyncFlags(final int autoSyncFlags) {
        this.autoSyncFlags = autoSyncFlags;
    }

    /**
     * Check if the synchronization must be only over wifi for the account
     *
     * @return synchronization only over wifi
     */
    public boolean isSyncOnWifiOnly() {
        return checkFlag(SYNC_WIFI_ONLY);
    }

    /**
     * Enable or disable the uses of sync only on wifi
     *
     * @param value sync on wifi only or not
     */
    public void setSyncOnWifiOnly(final boolean value) {
        setFlag(SYNC_WIFI_ONLY, value);
    }

    /**
     * @return true id automatic sync is enable
     */
    public boolean isAutoSync() {
        return checkFlag(AUTO_SYNC);
    }

    /**
     * Enable or disable the uses of auto sync
     *
     * @param value auto synchronization enable, disable
     */
    public void setAutoSync(final boolean value) {
        setFlag(AUTO_SYNC, value);
    }

    /**
     * @return true of Android KeyStore is available and the password must be save else false
     * If this result is true, the password should be available
     * in an encrypted form.
     */
    public boolean isPasswordSaved() {
        // Reports only whether the keystore is available, not whether a password is actually
        // stored.
        return Crypto.isAndroidKeyStoreAvailable();
    }

    /**
     * @return true if the account has never been saved
     */
    public boolean isNewAccount() {
        return id == NON_INITIALIZED_ID;
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }

        if (!(o instanceof ConnectionProfile)) {
            return false;
        }

        final ConnectionProfile info = (ConnectionProfile) o;

        // The connection URI is compared ignoring case, while every other string field must match
        // exactly.
        return !(id != info.id
                || !StringUtils.equals(accountId, info.accountId)
                || serverType != info.serverType
                || !StringUtils.equalsIgnoreCase(connectionUri, info.connectionUri)
                || !StringUtils.equals(name, info.name)
                || !StringUtils.equals(username, info.username)
                || !StringUtils.equals(encryptedPassword, info.encryptedPassword)
                || !ObjectUtils.equals(password, info.password)
                || !StringUtils.equals(deviceId, info.deviceId)
                || !StringUtils.equals(deviceName, info.deviceName)
                || !ObjectUtils.equals(lastAccessTime, info.lastAccessTime)
                || lastSyncTime != info.lastSyncTime
                || lastSuccessFullSyncTime != info.lastSuccessFullSyncTime
                || !StringUtils.equals(syncMessage, info.syncMessage)
                || autoSyncFlags != info.autoSyncFlags);
    }

    @Override
    public int hashCode() {
        final long tmp = id;
        return ObjectUtils.hashCode(username) * 31 * caseInsensitiveHash(connectionUri) + (int) (tmp ^ tmp >>> 32);
    }

    private static int caseInsensitiveHash(final String s) {
        int h = 0;
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
            }
        }
        return h;
    }

    /**
     * @return the deviceId
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @param deviceId the deviceId to set
     */
    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * @return device name
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Update device name;
     *
     * @param deviceName
     */
    public void setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Check if the given URI points to the same server (scheme, host and port)
     */
    public boolean isSameServer(String other) {
        // If either URI is null there is nothing to compare, and the result is true.
        if (other != null && this.getConnectionUri() != null) {
            Uri otherURI = Uri.parse(other);
            Uri savedURI = Uri.parse(this.getConnectionUri());

            if (!StringUtils.equals(otherURI.getScheme(), savedURI.getScheme()) ||
                    !StringUtils.equals(otherURI.getHost(), savedURI.getHost()) ||
                    getUriPort(otherURI) != getUriPort(savedURI))
                return false;
        }
        return true;
    }

    public AuthenticationType getAuthenticationType() {
        return authenticationType;
    }

    public void setAuthenticationType(AuthenticationType authenticationType) {
        this.authenticationType = authenticationType;

    }

    public long getAuthenticationRefreshTime() {

        // Basic credentials never need refreshing, so the result is 0, while Bearer returns the
        // stored epoch-seconds time. A null type throws NullPointerException in the switch.
        switch (this.getAuthenticationType()) {
            case Basic:
                return 0L;
            case Bearer:
                return refreshTime;
            default: {
                throw new IllegalStateException("Unknown Authentication type:" + this.getAuthenticationType());
            }
        }
    }

    /**
     * Compute the credential refresh time from the given expiration; a negative refresh rate or
     * a refresh rate of 555 emulates failures for testing.
     *
     * @param expirationTime
     */
    public void setCredentialExpiration(String expirationTime) {

        int refreshRate = getRefreshRate();

        // A negative stored rate fails as an expired token and 555 as a server error, both before
        // the refresh time is touched. setRefreshRate keeps the sign so this check can still see
        // it.
        if (refreshRate < 0) { // Emulate expired token
            throw new UnauthorizedException("Emulated expired token", null);
        } else if (refreshRate == 555) { // Simulate server exception during token refresh
            throw new SyncException("Simulating server exception during token refresh.");
        }

        // With no fixed rate, refresh after a seventh of the expiration, parsed as whole seconds:
        // "3600" gives 514 seconds. A non-numeric value throws NumberFormatException.
        if (refreshRate == 0) {
            refreshRate = Integer.parseInt(expirationTime) / 7;
        }

        // The refresh time is kept in epoch seconds, not milliseconds.
        refreshTime = (new Date().getTime() / 1000) + refreshRate;

    }

    public void setCredentialRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public String getAuthenticationId() {
        return authenticationId;
    }

    public void setAuthenticationId(String authenticationId) {
        this.authenticationId = authenticationId;

    }

    public void setAuthenticationRevoked() {
        this.setAuthenticationId(AUTH_REVOKED);
    }

    public boolean isAuthenticationRevoked() {
        // The revoked marker lives in the authentication id itself and is matched ignoring case.
        return AUTH_REVOKED.equalsIgnoreCase(this.getAuthenticationId());
    }

    public boolean isAuthMigration() {
        return bearerMigration;
    }

    public void setAuthMigration(boolean bearerMigration) {
        // Turning migration on also switches the type to Bearer. Turning it off leaves the type
        // unchanged.
        if (bearerMigration)
            this.setAuthenticationType(AuthenticationType.Bearer);
        this.bearerMigration = bearerMigration;
    }

    public void setRefreshRate(int refreshRateInSec) {
        this.refreshRateInSec = refreshRateInSec;

        // The field above keeps the signed value, while the refresh time uses its magnitude. For
        // example, -30 is stored as -30 and schedules now + 30 seconds. Zero leaves the refresh
        // time unchanged.
        if (refreshRateInSec != 0) {
            refreshRateInSec = Math.abs(refreshRateInSec);
            refreshTime = (new Date().getTime() / 1000) + refreshRateInSec;
        }

    }

    public int getRefreshRate() {
        return refreshRateInSec;
    }

    public String getOsnToken() {
        return osnToken;
    }

    public void setOsnToken(String osnToken) {
        this.osnToken = osnToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Retrieves the port of a uri
     *
     * @param uri
     * @return thr port of the url. -1 if none is found
     */
    private int getUriPort(Uri uri) {
        int port = uri.getPort();

        // The scheme default is filled in so that an explicit default port equals an omitted one.
        // Other schemes without a port keep -1.
        if (port == -1) {
            if ("http".equals(uri.getScheme())) {
                port = 80;
            } else if ("https".equals(uri.getScheme())) {
                port = 443;
            }
        }
        return port;
    }

    @Override
    public String toString() {
        // Password fields are left out of the text.
        return "ConnectionProfile{" +
                "accountId='" + accountId + '\'' +
                ", username='" + username + '\'' +
                ", connectionUri='" + connectionUri + '\'' +
                '}';
    }

}
