package oracle.wcc.ridc.adfca.session.auth;

import oracle.stellent.ridc.IdcContext;
import oracle.wcc.ridc.adfca.RidcConnection;

/**
 * Gives the session pool the credential of a new session. Implementations need a public
 * no-argument constructor, because the class is named in the connection configuration.
 */
public interface RidcCredentialProvider {

    /**
     * @param conn the connection the session is for
     * @param isSystem true when an anonymous credential may stand in for a missing user
     * @return the credential, or null when there is none
     */
    IdcContext getCredential(RidcConnection conn, boolean isSystem);
}
