/*
 * Supplies the identity for a content server call from the ADF security context. An authenticated
 * user becomes a new IdcContext holding only that user name. An unauthenticated system call uses
 * the connection's anonymous credential.
 */
package oracle.wcc.ridc.adfca.session.auth;

import oracle.adf.share.ADFContext;
import oracle.adf.share.security.SecurityContext;
import oracle.stellent.ridc.IdcContext;
import oracle.wcc.ridc.adfca.RidcConnection;

public class ADFSecurityContextCredentialProvider implements RidcCredentialProvider {

  @Override
  public IdcContext getCredential(RidcConnection ridcConn, boolean isSystem) {
    ADFContext context = ADFContext.getCurrent();
    SecurityContext securityContext = context.getSecurityContext();
    if (securityContext.isAuthenticated()) {
      return new IdcContext(securityContext.getUserName());
    } else if (isSystem) {
      return ridcConn.getAnonymousCredential();
    } else {
      // Unauthenticated, non-system calls get no credential at all.
      return null;
    }

  }

}
