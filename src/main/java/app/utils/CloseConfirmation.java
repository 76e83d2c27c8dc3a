package app.utils;

/**
 * The close of a single tab, confirmed with the user through the main window.
 */
public class CloseConfirmation extends CloseOptions {
}
