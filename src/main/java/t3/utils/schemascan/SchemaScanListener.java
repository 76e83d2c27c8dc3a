/*
 * All three reader outcomes go through publish, which re-enables the scanner, merges the result's
 * documents within the variety limit and reports the schema. Only a complete read passes false as
 * the flag; interruption and failure pass true.
 */
package t3.utils.schemascan;

import app.utils.DocumentResult;
import app.utils.document.Collection2;
import t3.utils.mongo.reader.Callback2;

/**
 * Turns a reader result into one merged schema named after its source and hands it to the
 * scan listener.
 */
class SchemaScanListener implements Callback2 {
    final boolean overwrite;
    final int limit;
    final String database;
    final String collection;
    final t3.utils.scan.SchemaScanListener callback;
    final SchemaScanner scanner;

    SchemaScanListener(SchemaScanner scanner, boolean overwrite, int limit, String database, String collection, t3.utils.scan.SchemaScanListener callback) {
        this.scanner = scanner;
        this.overwrite = overwrite;
        this.limit = limit;
        this.database = database;
        this.collection = collection;
        this.callback = callback;
    }

    @Override
    public void onReadComplete(DocumentResult in) {
        publish(in, false);
    }

    @Override
    public void onReadInterrupted(DocumentResult out) {
        publish(out, true);
    }

    @Override
    public void onReadFailed(DocumentResult in, Throwable err) {
        publish(in, true);
    }

    private void publish(DocumentResult in, boolean finalChunk) {
        scanner.enabled = true;
        // limit is the maxVarietySize that SchemaScanner passes in, and it is applied together
        // with the overwrite choice.
        Collection2 target = SchemaScanner.mergeLimited(in.getResultSet().getDocuments(), overwrite, limit);
        // Example: database "shop" and collection "orders" name the schema "shop.orders".
        target.setName(database + "." + collection);
        callback.schemaScanDone(target, finalChunk);
    }
};
