/*
 * Lists six authentication kinds that a connection dialog can offer.
 */
package t3.utils.gui.dialogs;

public enum AuthType {
    USER_AND_PASSWORD,
    CLIENT_CERTIFICATE,
    SSH_USER_AND_PASSWORD,
    SSH_PRIVATE_KEY,
    KERBEROS,
    MONGODB_AWS
}
