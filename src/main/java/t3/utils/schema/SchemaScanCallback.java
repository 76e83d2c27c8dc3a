package t3.utils.schema;

import app.utils.document.Collection2;

/**
 * Receives the schema of a collection as a scan builds it; called again for each chunk read.
 */
@FunctionalInterface
public interface SchemaScanCallback {

    /**
     * @param schema the schema merged from the documents read so far
     * @param finalChunk true when the scan will deliver no more chunks
     */
    void schemaScanDone(Collection2 schema, boolean finalChunk);
}
