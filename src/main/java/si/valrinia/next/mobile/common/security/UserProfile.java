/*
 * Holds one user's username and password; the password can be changed, and both equality and hash
 * come from the username.
 */
package si.valrinia.next.mobile.common.security;

/**
 * Stored login of one user. Equality goes by username alone, so a password can be changed while
 * the profile sits in a HashSet.
 */
public class UserProfile {

    private String username;
    private String password;

    public UserProfile(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object o) {
        // Profiles "user1"/"x" and "user1"/"y" are equal, so a HashSet keeps only the first one
        // added; a null username makes equals and hashCode throw.
        return o instanceof UserProfile && username.equals(((UserProfile) o).username);
    }

    @Override
    public int hashCode() {
        return username.hashCode();
    }
}
