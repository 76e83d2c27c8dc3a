/*
 * ExportSource keeps its enabled flag and optional message in this holder; createDefault makes one
 * that is enabled with no message.
 */
package t3.utils.export.model;

import java.util.Optional;

public class ExportTarget {
    public Optional message;
    /**
     * volatile makes a flag set on one thread visible to reads on another.
     */
    private volatile boolean enabled;

    public static ExportTarget createDefault() {
        return new ExportTarget( true, Optional.empty() );
    }

    /**
     * A null enabled value throws NullPointerException when it is unboxed.
     */
    public ExportTarget(Boolean enabled, Optional message) {
        this.enabled = enabled;
        this.message = message;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled( Boolean enabled ) {
        this.enabled = enabled;
    }

    public void setMessage(final String message) {
        // A null message is stored as empty, so getMessage then returns "".
        this.message = Optional.ofNullable( message );
    }

    public String getMessage() {
        return (String) message.orElse( "" );
    }
}
