package oracle.stellent.ridc.auth;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * An internal enumerator specifying the builtin credential objects provided by the RIDC API
 */
public enum CredentialsType {
    /**
     * Basic Username/Password Credentials- see BasicCredentials class
     */
    basic,
    /**
     * Username-Only Credentials see UserNameOnlyCredentials class
     */
    nameonly,
    /**
     * Oracle Internal AppId Credentials see AppIdClientCredentials class
     */
    appid;

    private static final Map<String, CredentialsType> lookup = new HashMap<String, CredentialsType>();

    static {
        for (CredentialsType s : EnumSet.allOf(CredentialsType.class))
            lookup.put(s.name(), s);
    }

    /**
     * Names match exactly as declared, for example "basic"; an unknown name gives null.
     */
    public static CredentialsType getCredentialsType(String s) {
        return (s == null) ? null : lookup.get(s);
    }

    /**
     * Only the three builtin interfaces map to a type; header, bearer token, HttpClient and other
     * credentials give null. The check order decides for an object implementing several: basic
     * wins over nameonly.
     */
    public static CredentialsType getCredentialsType(Credentials credentials) {
        CredentialsType ct = null;
        if (credentials == null)
            return null;
        else if (credentials instanceof Credentials.BasicCredentials)
            ct = basic;
        else if (credentials instanceof Credentials.UserNameOnlyCredentials)
            ct = nameonly;
        else if (credentials instanceof Credentials.AppIdClientCredentials)
            ct = appid;
        return ct;
    }
}
