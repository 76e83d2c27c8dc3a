package t3.utils.mongo.reader;

import app.utils.DocumentResult;

/**
 * Told how a background document read ended: with all documents read, interrupted, or failed;
 * each call gets the documents read so far.
 */
public interface Callback2 {

    void onReadComplete(DocumentResult result);

    void onReadInterrupted(DocumentResult result);

    void onReadFailed(DocumentResult result, Throwable error);
}
