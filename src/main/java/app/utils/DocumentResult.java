package app.utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * One page of documents read for a query: the query, the request it answers, the documents, their
 * position in the whole result, and whether reading is still running or was aborted.
 */
public class DocumentResult {

    /**
     * The documents of a result page.
     */
    public static class Page {

        private final List docs = Collections.synchronizedList(new ArrayList());

        public List getDocuments() {
            return docs;
        }

        public List getDocs() {
            return docs;
        }

        public List getItems() {
            return docs;
        }

        public List asList() {
            return new ArrayList(docs);
        }

        public boolean isEmpty() {
            return docs.isEmpty();
        }

        public int size() {
            return docs.size();
        }

        public Object getFirstDocument() {
            return docs.isEmpty() ? null : docs.get(0);
        }

        public void addDocuments(List documents) {
            docs.addAll(documents);
        }
    }

    private final Object query;
    private final Page page = new Page();
    private volatile Object request;
    private volatile boolean running;
    private volatile boolean aborted;
    private Object displayOptions;
    private Duration duration = Duration.ZERO;
    private int start;
    private int end;
    private int maxSkip;
    private long count;

    public DocumentResult() {
        this(null);
    }

    public DocumentResult(Object query) {
        this.query = query;
    }

    /** The query; the caller's variable type decides what it is read as. */
    @SuppressWarnings("unchecked")
    public <T> T getQuery() {
        return (T) query;
    }

    /**
     * Starts reading for the given request: earlier documents are dropped.
     */
    public synchronized void begin(Object request) {
        this.request = request;
        page.docs.clear();
        count = 0;
        aborted = false;
        running = true;
    }

    public synchronized void add(Object document) {
        page.docs.add(document);
        count++;
    }

    /** Ends the reading: the result holds all the documents it gets, and is no longer pending. */
    public void finish() {
        running = false;
    }

    public void cancel() {
        aborted = true;
        running = false;
    }

    public void close() {
        running = false;
        page.docs.clear();
    }

    /** Called when a document of this page was deleted. */
    public synchronized void decrementCount() {
        if (count > 0)
            count--;
    }

    public synchronized long getCount() {
        return Math.max(count, page.size());
    }

    public long getFetchedCount() {
        return start + page.size();
    }

    /**
     * How many documents the whole result holds as far as known: the count, or one past this page
     * while more follow.
     */
    public int getTotal() {
        return Math.max(maxSkip, end);
    }

    public boolean hasMore() {
        return maxSkip > start + page.size() || end > start + page.size();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isPending() {
        return running;
    }

    public boolean isAborted() {
        return aborted;
    }

    public boolean isFor(Object request) {
        return Objects.equals(this.request, request);
    }

    public void pin(Object request) {
        this.request = request;
    }

    public void setRequest(Object request) {
        this.request = request;
    }

    public void setRequestId(Object request) {
        this.request = request;
    }

    public void setQuery(Object request) {
        this.request = request;
    }

    public void setEvent(Object request) {
        this.request = request;
    }

    public void setPageHandle(Object request) {
        this.request = request;
    }

    public Page getDocuments() {
        return page;
    }

    public Page getDocument() {
        return page;
    }

    public Page getResult() {
        return page;
    }

    public Page getResults() {
        return page;
    }

    public Page getResultSet() {
        return page;
    }

    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public void setDisplayOptions(Object displayOptions) {
        this.displayOptions = displayOptions;
    }

    public int getOffset() {
        return start;
    }

    public int getPageOffset() {
        return start;
    }

    public int getStartIndex() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setSkip(int skip) {
        this.start = skip;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setMaxSkip(int maxSkip) {
        this.maxSkip = maxSkip;
    }

    @Override
    public String toString() {
        return "DocumentResult[request=" + request + ", documents=" + page.size() + ", start=" + start + "]";
    }
}
