package eldanex.gui;

/**
 * How much of the server / database / collection / info chain a drop target label shows; the
 * _REDACTED modes mean that the named part alone overflows and is truncated.
 */
enum DisplayMode {
    SERVER,
    SERVER_REDACTED,
    DATABASE,
    DATABASE_REDACTED,
    COLLECTION,
    COLLECTION_REDACTED,
    ADDITIONAL_INFO,
    ADDITIONAL_INFO_REDACTED
}
