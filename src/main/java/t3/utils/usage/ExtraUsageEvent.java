package t3.utils.usage;

/**
 * Uses of features that count towards the feature tips but are not telemetry events.
 */
public enum ExtraUsageEvent {
    QUERY_CODE_GENERATED,
    BULK_UPDATE,
    SEARCH_IN_EXECUTED
}
