/*
 * Chooses the credential from the current JAAS Subject through the JPS SubjectUtil. A
 * non-anonymous subject's authenticated principal name becomes a new IdcContext. An anonymous
 * subject gets the connection's anonymous credential for system calls, and null otherwise.
 */
package oracle.wcc.ridc.adfca.session.auth;

import java.security.Principal;

import javax.security.auth.Subject;

import oracle.security.jps.util.SubjectUtil;
import oracle.stellent.ridc.IdcContext;
import oracle.wcc.ridc.adfca.RidcConnection;

public class JPSSubjectCredentialProvider implements RidcCredentialProvider {

  @Override
  public IdcContext getCredential(RidcConnection ridcConn, boolean isSystem) {
    Subject subject = SubjectUtil.getCurrentSubject();

    if (!SubjectUtil.isUserAnonymous(subject)) {
      Principal principal = SubjectUtil.getAuthenticatedUser(subject);
      return new IdcContext(principal.getName());
    } else if (isSystem) {
      return ridcConn.getAnonymousCredential();
    } else {
      return null;
    }

  }

}
