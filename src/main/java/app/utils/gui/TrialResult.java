package app.utils.gui;

/**
 * How a trial offer dialog ended.
 */
public enum TrialResult {
    DIALOG_CLOSED,
    TRIAL_REENABLED,
    RENEW_TRIAL_FINISHED
}
