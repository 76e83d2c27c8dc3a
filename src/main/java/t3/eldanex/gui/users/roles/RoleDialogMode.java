package t3.eldanex.gui.users.roles;

/**
 * What the role dialog is opened for: adding a new role, editing a user-defined role, or viewing a
 * role that cannot be changed (role management as of MongoDB 2.6).
 */
public enum RoleDialogMode {
    ADD_NEW_2_6,
    EDIT_2_6,
    VIEW_2_6
}
