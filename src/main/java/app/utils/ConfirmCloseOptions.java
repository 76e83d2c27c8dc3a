package app.utils;

/**
 * Close options that also carry the message of the action asking for the close.
 */
public class ConfirmCloseOptions extends CloseOptions {

    public String message;
}
