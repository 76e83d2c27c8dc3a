package app.utils.connman;

public interface MessageLogger {
    default boolean isEnabled() {
        return false;
    }
    
    String getName();
    
    void logLine(String message);
    
    void flush();
    
    /**
     * The default methods below pass the flags by position: success second, trackStatus
     * last; keep that order.
     */
    void log(String message, boolean success, Throwable error, boolean trackStatus);
    
    /**
     * Passes false for success, and the caller's isError becomes trackStatus.
     */
    default void logError(String message, Throwable error, boolean isError) {
        log(message, false, error, isError);
    }
    
    default void logQuietly(String message, boolean isSuccess, boolean trackStatus) {
        log(message, isSuccess, null, trackStatus);
    }
    
    /**
     * Logs the failure entry before the reason. logAndStop uses the reverse order and also
     * flushes.
     */
    default void logAndFail(String reason) {
        logFailure();
        logLine(reason);
    }
    
    default void logAndStop(String details) {
        logLine(details);
        logFailure();
        flush();
    }
    
    /**
     * Logs the logger's own name as the message and returns this so calls can be chained.
     */
    default MessageLogger logChained(boolean success, Throwable error, boolean trackStatus) {
        log(getName(), success, error, trackStatus);
        return this;
    }
    
    default MessageLogger logPlain() {
        return logChained(false, null, false);
    }
    
    default MessageLogger logException(Throwable error) {
        return logChained(false, error, false);
    }
    
    /**
     * This is the only shortcut that sets success to true.
     */
    default MessageLogger logFailure() {
        return logChained(true, null, false);
    }
    
    default MessageLogger logWithTrace(boolean success, Throwable error) {
        return logChained(success, error, true);
    }
}
