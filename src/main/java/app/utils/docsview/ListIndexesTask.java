/*
 * Finds the named index among the collection's indexes, adds its size from the connection's index
 * stats, and turns each match into a list item labelled as index properties. The matches go into a
 * DocumentResult whose query names the database and collection. That result is handed to the
 * dialog on the UI thread after the operation is finished.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import com.mongodb.client.ListIndexesIterable;
import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.DocumentResult;
import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import t3.utils.mongo.DocumentCodec;
import t3.utils.mongo.ops.AbstractOperation;
import t3.utils.query.model.ParsedQuery;

public class ListIndexesTask extends AbstractOperation {

    final ViewContext owner;

    final Connection2 connection;
    final String databaseName;
    final String collectionName;

    final String indexName;

    final DocsView dialog;

    public ListIndexesTask(ViewContext owner, Connection2 connection, String databaseName, String collectionName, String indexName, DocsView dialog) {
        this.owner = owner;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.indexName = indexName;

        this.dialog = dialog;
    }

    @Override
    public void execute() {
        MongoCollection<Document> collection = owner.collectionOf(connection, databaseName, collectionName);
        ListIndexesIterable<Document> indexes = collection.listIndexes();

        // Stay empty when no index matches, in which case the result query carries empty names and
        // no items.
        String foundDatabase = "";
        String foundCollection = "";

        List<Collection2> items = new ArrayList<>();

        for (Document index : indexes) {

            // Index documents without a name are skipped; indexName must not be null, since equals
            // is called on it.
            if (index.containsKey("name") && indexName.equals(index.getString("name"))) {

                foundDatabase = databaseName;
                foundCollection = collectionName;

                Document stats = connection.getIndexStats(connection.getDatabase(databaseName), collectionName, indexName);

                // indexSize is added only when the stats document has entries.
                if (!stats.isEmpty()) {
                    index.append("indexSize", stats.get("indexSize"));
                }

                Collection2 docItem = DocumentCodec.fromDocument(index);

                docItem.setLabel("(1) {index properties}");

                items.add(owner.toListItem(docItem));
            }
        }

        ParsedQuery parsedQuery = ParsedQuery.of(connection, foundDatabase, foundCollection);

        DocumentResult result = new DocumentResult(parsedQuery);

        items.forEach(result::add);

        // finishOperation runs before the result is delivered, both inside one task posted to the
        // UI thread.
        dialog.asyncExecOnUiThread(() -> {
            dialog.finishOperation();
            dialog.onQueryResult(result, false);
        });
    }
}
