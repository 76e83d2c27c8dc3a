/*
 * Deletes every document in the named collection that matches the filter, getting the collection
 * from the ViewContext owner. It fails with IllegalStateException when nothing was deleted.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.DeleteResult;

import org.bson.Document;

import app.utils.connman.Connection2;

public class DeleteDocumentsTask extends ReadOnlyGuardOperation {

    final ViewContext owner;

    final Connection2 connection;
    final String databaseName;
    final String collectionName;

    final Document filter;

    /**
     * Set by execute from the DeleteResult; it stays 0 until execute runs.
     */
    long deletedCount;

    public DeleteDocumentsTask(ViewContext owner, Connection2 connection, String databaseName, String collectionName,
                        Document filter) {
        super(owner);

        this.owner = owner;

        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;

        this.filter = filter;
    }


    @Override
    public void execute() {

        MongoCollection<Document> collection = owner.collectionOf(connection, databaseName, collectionName);

        DeleteResult deleteResult = collection.deleteMany(filter);

        deletedCount = deleteResult.getDeletedCount();

        // A filter that matches nothing counts as a failure, but the count of 0 is stored before
        // the throw.
        if (deletedCount < 1) {
            throw new IllegalStateException("No document deleted");
        }
    }
}
