package t3.utils.query;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/**
 * The filter of a query run through the query pipeline, with the documents that its last run
 * returned.
 */
public class QueryCriteria {

    private final Document filter;
    private List<Document> documents = new ArrayList<>();

    public QueryCriteria(Document filter) {
        this.filter = filter == null ? new Document() : filter;
    }

    public Document getFilter() {
        return filter;
    }

    public synchronized List<Document> getDocuments() {
        return new ArrayList<>(documents);
    }

    /** Puts a page of documents at offset, dropping what was held from there on. */
    public synchronized void setDocuments(int offset, List<Document> page) {
        List<Document> held = new ArrayList<>(documents.subList(0, Math.min(Math.max(offset, 0), documents.size())));
        held.addAll(page);
        documents = held;
    }

    /** Drops the held documents, so that the next run reads them afresh. */
    public synchronized void reset() {
        documents = new ArrayList<>();
    }
}
