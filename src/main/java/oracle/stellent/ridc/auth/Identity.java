package oracle.stellent.ridc.auth;

/**
 * A named user together with the credentials that authenticate it.
 */
public interface Identity {

    String getName();

    Credentials getCredentials();
}
