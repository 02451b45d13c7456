package oracle.stellent.ridc.auth;

/**
 * Credentials contain security information associated with an Identity. They are used to authenticate
 * a user to the remote server
 */
public interface Credentials {
    /**
     * Get the credentials user name
     * <p>
     * @return the user name
     */
    String getUserName();

    /**
     * Basic credentials contain user name and password
     */
    interface BasicCredentials extends Credentials {
        /**
         * Returns the password
         */
        char[] getPassword();
    }

    /**
     * Bearer Token credentials contain Bearer Token and optional realm and expiry time (if known)
     */
    interface BearerTokenCredentials extends Credentials {
        /**
         * Returns the Bearer Token
         */
        char[] getToken();

        /**
         * Returns the Realm associated with this token (if known, otherwise null)
         */
        String getRealm();

        /**
         * Returns the Expiry Time of this token
         * <p>
         * This method returns the Expiry Time associated with this token
         * @return the epoch expiry time (in ms)
         */
        long getExpiryTime();
    }

    /**
     * Header credentials contain the name and value of a request header
     */
    interface HeaderCredentials extends Credentials {
        /**
         * Returns the name of the request header
         */
        String getName();

        /**
         * Returns the value of the request header
         */
        String getValue();
    }

    /**
     * UserName-only Credentials for trusted clients as well as a "default" Credentials for
     * anonymous clients
     */
    interface UserNameOnlyCredentials extends Credentials {
        /**
         * User name reported by UserNameOnlyCredentials when it was built without a name or with a
         * null one.
         */
        String DEFAULT_USER = "anonymous";
    }

    /**
     * HttpClient credentials contain credentials specific to underlying HTTP client's mechanism.
     */
    interface HttpClientCredentials extends Credentials {
        /**
         * Returns the HttpClient-specific credentials
         */
        Object getCredentials();
    }

    /**
     * AppId Credentials is for Oracle Internal Use only.
     */
    interface AppIdClientCredentials extends Credentials {
        /**
         * The implementation in this package returns an empty string for a null key and returns
         * null from getUserName, so callers cannot rely on a user name for this type.
         */
        String getAppId();
    }

    /**
     * An internal routine for obtaining the runtime Credentials class (not interface)
     * name for logging.
     * @return The runtime Credential class name.
     */
    String getCredentialsClassName();

    /**
     * An internal routine for obtaining the credentials identifier needed for logging.
     * @return The credentials identifier.
     */
    String getLogId();
}
