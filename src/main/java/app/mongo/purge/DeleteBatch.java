/*
 * Holds parallel id and HistoryDocument lists, where the entry at each index describes the same
 * deleted document.
 */
package app.mongo.purge;

import java.util.ArrayList;
import java.util.List;

import app.store.model.HistoryDocument;

class DeleteBatch {

    final List ids = new ArrayList();
    final List documents = new ArrayList();

    public void add(Object id, HistoryDocument document) {
        this.ids.add(id);
        this.documents.add(document);
    }
}
