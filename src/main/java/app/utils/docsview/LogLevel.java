/*
 * Log levels with a numeric severity, from 0 for NOLOG to 10 for ERROR.
 */
package app.utils.docsview;

public enum LogLevel {
    NOLOG(0), NORMAL(1), WARNING(5), ERROR(10);

    public final int severity;

    LogLevel(int severity) {
        this.severity = severity;
    }
}
