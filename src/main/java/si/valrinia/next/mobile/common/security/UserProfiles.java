/*
 * Keeps username/password profiles and upserts by username, so adding an existing name replaces
 * its password instead of adding a second profile. Every lookup scans the whole set linearly,
 * comparing usernames with equals.
 */
package si.valrinia.next.mobile.common.security;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class UserProfiles {

    /**
     * Uniqueness by username comes from addUserProfile checking containsUsername before inserting.
     */
    private Set<UserProfile> userProfiles = new HashSet<>();

    /**
     * Names come back in hash-set iteration order, not insertion order.
     */
    public ArrayList<String> getUsernames() {

        ArrayList<String> usernames = new ArrayList<>();

        for(UserProfile userProfile : userProfiles) {
            usernames.add(userProfile.getUsername());
        }

        return usernames;
    }

    public String getPasswordForUsername(String username) {

        for (UserProfile userProfile : userProfiles) {
            if (userProfile.getUsername().equals(username)) {
                return userProfile.getPassword();
            }
        }

        // An unknown username yields an empty string rather than null, so it reads the same as a
        // stored empty password.
        return "";
    }

    public void addUserProfile(String username, String password) {

        if  (containsUsername(username)) {
            setPasswordToUserProfile(username, password);
        }
        else {
            userProfiles.add(new UserProfile(username, password));
        }
    }

    private boolean containsUsername(String username) {

        for (UserProfile userProfile : userProfiles) {
            if (userProfile.getUsername().equals(username)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates every matching profile; the check in addUserProfile keeps that to at most one.
     */
    private void setPasswordToUserProfile(String username, String password) {

        for (UserProfile userProfile : userProfiles) {
            if (userProfile.getUsername().equals(username)) {
                userProfile.setPassword(password);
            }
        }
    }
}
