// Stand-in for the ADF runtime of the host application server: who the current user is.
package oracle.adf.share.security;

public class SecurityContext {
    private final String userName;

    /** A null user name is an unauthenticated (anonymous) request. */
    public SecurityContext(String userName) {
        this.userName = userName;
    }

    public boolean isAuthenticated() {
        return userName != null;
    }

    public String getUserName() {
        return userName;
    }
}
