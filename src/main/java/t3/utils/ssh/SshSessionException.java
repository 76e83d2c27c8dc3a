package t3.utils.ssh;

/**
 * A failure to open an SSH session or a tunnel through it; its message is shown to the user.
 */
public class SshSessionException extends Exception {

    private static final long serialVersionUID = 1L;

    public SshSessionException(String message) {
        super(message);
    }

    public SshSessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
