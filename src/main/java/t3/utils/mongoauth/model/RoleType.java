package t3.utils.mongoauth.model;

/**
 * Whether a MongoDB role is one the server defines itself or one a user created.
 */
public enum RoleType {
    BUILTIN,
    USER
}
