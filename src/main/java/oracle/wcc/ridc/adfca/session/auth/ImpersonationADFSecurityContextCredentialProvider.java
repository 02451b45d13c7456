/*
 * Chooses the credential from the ADF security context, like the plain ADF provider. For an
 * authenticated user, it asks the connection to build the credential for that user name instead of
 * creating a bare IdcContext. An unauthenticated system call uses the anonymous credential, and
 * any other caller gets null.
 */
package oracle.wcc.ridc.adfca.session.auth;

import oracle.adf.share.ADFContext;
import oracle.adf.share.security.SecurityContext;
import oracle.stellent.ridc.IdcContext;
import oracle.wcc.ridc.adfca.RidcConnection;

public class ImpersonationADFSecurityContextCredentialProvider implements RidcCredentialProvider {

  @Override
  public IdcContext getCredential(RidcConnection ridcConn, boolean isSystem) {
    ADFContext context = ADFContext.getCurrent();
    SecurityContext securityContext = context.getSecurityContext();
    if (securityContext.isAuthenticated()) {
      return ridcConn.getCredential(securityContext.getUserName());
    } else if (isSystem) {
      return ridcConn.getAnonymousCredential();
    } else {
      return null;
    }
  }

}
