package t3.utils.migration;

import t3.veltavio.ArchiveSourcePage;

/**
 * Reads from the SQL database what a migration needs to know before it runs: the schema of a table
 * and the result columns of a query.
 */
public interface MetadataSource {

    void fetchSchema(ArchiveSourcePage table);

    void fetchQueryMetadata(String query);
}
