package t3.welcome.api;

/**
 * The welcome control that the main window shows to a new user; closing it hands the window
 * back to its normal state through the close action.
 */
public interface ArchiveSourcePage {

    void setCloseAction(Runnable closeAction);

    /** Closes the welcome control and runs the close action. */
    void close();
}
