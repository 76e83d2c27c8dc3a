package t3.utils.mongo.query;

import app.utils.DocumentResult;

/**
 * Told how a query task that loads documents ended: completed, cancelled or failed, each time
 * with the documents read so far.
 */
public interface Callback2 {

    void onCompleted(DocumentResult documents);

    void onCancelled(DocumentResult documents);

    void onFailed(DocumentResult documents, Throwable throwable);
}
