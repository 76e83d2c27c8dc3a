package t3.teamsharing;

/**
 * What happened to a shared folder whose resources are brought into the cache.
 */
public enum FolderChange {
    NEW,
    CHANGED,
    DELETED
}
