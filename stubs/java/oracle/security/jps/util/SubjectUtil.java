// Stand-in for the host application server's security utility: the current subject is the one of the calling thread's access control context.
package oracle.security.jps.util;

import java.security.AccessController;
import java.security.Principal;

import javax.security.auth.Subject;

public class SubjectUtil {
    @SuppressWarnings("removal")
    public static Subject getCurrentSubject() {
        return Subject.getSubject(AccessController.getContext());
    }

    /** A missing subject or one without principals is anonymous. */
    public static boolean isUserAnonymous(Subject subject) {
        return subject == null || subject.getPrincipals().isEmpty();
    }

    public static Principal getAuthenticatedUser(Subject subject) {
        return isUserAnonymous(subject) ? null : subject.getPrincipals().iterator().next();
    }
}
