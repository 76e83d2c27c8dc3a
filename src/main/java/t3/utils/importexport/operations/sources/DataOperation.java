package t3.utils.importexport.operations.sources;

import t3.utils.importexport.source.CollectionSource;

/**
 * The documents that a reschema unit reads from its source collection, for its preview and its
 * migration.
 */
public abstract class DataOperation extends CollectionSource {
}
