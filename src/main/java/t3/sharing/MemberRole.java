package t3.sharing;

/**
 * The role of a member in a shared folder, as the folder and its invitations give it.
 */
public enum MemberRole {
    ADMIN("an administrator"),
    READWRITE("a member who can edit"),
    READONLY("a read-only member");

    private final String inviteAction;

    MemberRole(String inviteAction) {
        this.inviteAction = inviteAction;
    }

    /** How an invitation names the role: "... join the shared folder as {inviteAction}". */
    public String getInviteAction() {
        return inviteAction;
    }
}
