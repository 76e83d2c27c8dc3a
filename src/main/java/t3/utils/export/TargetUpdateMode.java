package t3.utils.export;

/**
 * Whether an export unit's target path follows a changed source: ask each time, always update
 * it, or never. Stored by name in the export settings.
 */
public enum TargetUpdateMode {
    ASK_NEXT_TIME,
    ALWAYS_UPDATE,
    NEVER_UPDATE
}
