/*
 * Tells downloadUpdates which follow-up its success callback runs.
 */
package app.utils.online.updates;

public enum UpdateTrigger {
    STARTUP,
    MANUAL,
    AUTO
}
