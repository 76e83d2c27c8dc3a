package app.utils.connman;

import t3.utils.connman.errors.ConnectionException;

/**
 * A failure to connect to a MongoDB server, replica set or cluster; its message is shown to the user as the reason.
 */
public class ReplicaConnectException extends ConnectionException {

    private static final long serialVersionUID = 1L;

    public ReplicaConnectException(String message, Throwable cause) {
        super(message, cause);
    }
}
