package t3.h.cache;

/**
 * What happened to a cached shared item, as handed to cache listeners.
 */
public enum ItemKind {
    CHANGED,
    DELETED
}
