package oracle.stellent.ridc.auth;

/**
 * Stands for credentials held elsewhere, which a filter may resolve before the call.
 */
public interface CredentialsReference {
}
