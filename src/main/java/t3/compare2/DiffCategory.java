package t3.compare2;

/**
 * The kinds of document differences that a data compare finds; the sync dialog and the legend
 * show one entry for each category they are given.
 */
public enum DiffCategory {
    NO_DIFF,
    DIFFERING,
    MATCH_FIELDS,
    SOURCE_ONLY,
    TARGET_ONLY,
    FIELDS_EXCLUDED
}
