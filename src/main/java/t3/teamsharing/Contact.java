package t3.teamsharing;

/**
 * A person the user has shared with, as the team sharing service lists them.
 */
public class Contact {

    private String email;
    private String displayName;

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName != null ? displayName : email;
    }
}
