package t3.utils.install4j;

/**
 * Thrown when the user cancels an update check or download that the installer runtime started.
 */
public class UserCanceledException extends Exception {

    public UserCanceledException(String message) {
        super(message);
    }
}
