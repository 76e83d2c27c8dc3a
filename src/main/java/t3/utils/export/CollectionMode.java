package t3.utils.export;

/**
 * What an import or copy does with a target collection that already exists; without a mode the
 * documents go into the existing collection.
 */
public enum CollectionMode {
    DROP_EXISTING_COLLECTION
}
