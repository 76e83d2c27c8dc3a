package t3.teamsharing;

import t3.sharing.MemberRole;

/**
 * One member of a shared folder with the role the folder gives them.
 */
public class FolderShare {

    private String email;
    private MemberRole role;

    public FolderShare(String email, MemberRole role) {
        this.email = email;
        this.role = role;
    }

    public String getEmail() {
        return email;
    }

    public MemberRole getRole() {
        return role;
    }

    public void setRole(MemberRole role) {
        this.role = role;
    }
}
