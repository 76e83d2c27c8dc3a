package app.mongo.purge;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Pairs one submitted document list with the future that reports whether it was stored.
 */
class DeleteRequest {

    /** deleted documents to be stored */
    final List documents;
    /** outcome of storing is reported here */
    final CompletableFuture future;

    public DeleteRequest(
            List documents,
            CompletableFuture future) {

        this.documents = documents;
        this.future = future;
    }
}
