/*
 * Models a remote Content Server user, passing id and name to the Resource superclass and keeping
 * an email alongside.
 */
package oracle.webcenter.sync.data;

/**
 * A user on the remote Content Server.
 */
public class User extends Resource {

    private static final long serialVersionUID = 1L;

    private String email = "";

    public User() {
    }

    public User(String id, String name) {
        super(id);
        setName(name);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

}
