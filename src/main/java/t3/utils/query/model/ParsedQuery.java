package t3.utils.query.model;

import java.util.List;

import org.bson.Document;

import com.mongodb.ExplainVerbosity;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CountOptions;

import app.utils.connman.Connection2;
import t3.utils.extjson.JsonParser2;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.mongo.DocumentCodec;

/**
 * A find query on one collection: filter, projection and sort (kept as documents and, for the
 * filter, as the text it was parsed from), skip, limit, allowDiskUse and collation.
 */
public class ParsedQuery extends DocsQuery {

    private String queryText = "";
    private Document filter = new Document();
    private Document projection;
    private Document sort;
    private int limit;
    private boolean allowDiskUse;
    private Collation collation;
    private Object viewState;

    protected ParsedQuery(Connection2 connection, String databaseName, String collectionName) {
        super(connection, databaseName, collectionName);
    }

    public static ParsedQuery of(Connection2 connection, String databaseName, String collectionName) {
        return new ParsedQuery(connection, databaseName, collectionName);
    }

    public static ParsedQuery of(String databaseName, String collectionName) {
        return new ParsedQuery(null, databaseName, collectionName);
    }

    /** Parses shell-style JSON text; blank text gives null. */
    private static Document parse(String json) throws JsonValidationException {
        if (json == null || json.isBlank()) {
            return null;
        }
        return DocumentCodec.toDocument(JsonParser2.parse(json, false, true));
    }

    public ParsedQuery withFilter(Document filter) {
        this.filter = filter == null ? new Document() : filter;
        this.queryText = this.filter.toJson();
        return this;
    }

    public ParsedQuery withQueryAndProjection(String query, String projection) throws JsonValidationException {
        setQueryAndProjection(query, projection);
        return this;
    }

    /** As withQuery; a find query takes the same filter and projection whether or not the export pipes. */
    public ParsedQuery withExportQuery(String query, String projection, boolean usePipe) throws JsonValidationException {
        return withQueryAndProjection(query, projection);
    }

    public ParsedQuery withSort(String sort) throws JsonValidationException {
        setSort(sort);
        return this;
    }

    public ParsedQuery sort(Document sort) {
        this.sort = sort;
        return this;
    }

    public ParsedQuery withSkip(int skip) {
        setSkip(skip);
        return this;
    }

    public ParsedQuery withLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public ParsedQuery withCollation(Collation collation) {
        this.collation = collation;
        return this;
    }

    /** Sets the filter and projection from their text; a blank filter matches every document. */
    public void setQueryAndProjection(String query, String projection) throws JsonValidationException {
        Document parsed = parse(query);
        this.filter = parsed == null ? new Document() : parsed;
        this.queryText = query == null ? "" : query;
        this.projection = parse(projection);
    }

    public void setSort(String sort) throws JsonValidationException {
        this.sort = parse(sort);
    }

    /** Adds a field at the end of the sort order, after those already set. */
    public void addSortField(Document field) {
        if (sort == null) {
            sort = new Document();
        }
        sort.putAll(field);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setAllowDiskUse(boolean allowDiskUse) {
        this.allowDiskUse = allowDiskUse;
    }

    public void setCollation(Collation collation) {
        this.collation = collation;
    }

    public void setViewState(Object viewState) {
        this.viewState = viewState;
    }

    public Document getFilter() {
        return filter;
    }

    public Document getQueryDocument() {
        return filter;
    }

    /** The filter as the text it was given in. */
    public String getQuery() {
        return queryText;
    }

    public String getQueryText() {
        return queryText;
    }

    public String getFilterText() {
        return queryText;
    }

    /** The filter text to show in dialogs: as typed, or the filter as JSON when there was no text. */
    public String getQueryTextForDialog() {
        return queryText == null || queryText.isBlank() ? filter.toJson() : queryText;
    }

    public Document getProjection() {
        return projection;
    }

    public boolean hasProjection() {
        return projection != null && !projection.isEmpty();
    }

    public Document getSort() {
        return sort;
    }

    public boolean hasSort() {
        return sort != null && !sort.isEmpty();
    }

    public int getLimit() {
        return limit;
    }

    public boolean isAllowDiskUse() {
        return allowDiskUse;
    }

    public Collation getCollation() {
        return collation;
    }

    /** The find options beside filter, projection and sort: allowDiskUse and collation. */
    public Document getOptions() {
        Document options = new Document("allowDiskUse", allowDiskUse);
        if (collation != null) {
            options.append("collation", collation.asDocument());
        }
        return options;
    }

    /** The view state saved with the query, restored when it opens in a tab; null when none. */
    public Object getViewState() {
        return viewState;
    }

    /** Whether the query reads its documents page by page through an open cursor. */
    public boolean isPagingCursor() {
        return hasCursor() && batchSize > 0;
    }

    public String toJsonString() {
        Document json = new Document("filter", filter);
        if (projection != null) {
            json.append("projection", projection);
        }
        if (sort != null) {
            json.append("sort", sort);
        }
        json.append("skip", skip).append("limit", limit);
        if (allowDiskUse) {
            json.append("allowDiskUse", true);
        }
        if (collation != null) {
            json.append("collation", collation.asDocument());
        }
        return json.toJson();
    }

    private FindIterable<Document> find(MongoCollection<Document> collection) {
        // Past the first page the statement's limit is what is left of it; with none left nothing matches.
        int left = limit - pageStart;
        FindIterable<Document> find = collection.find(limit > 0 && left <= 0 ? new Document("_id", new Document("$in", List.of())) : filter)
                .projection(projection).sort(sort).skip(skip + pageStart).limit(limit > 0 ? left : 0)
                .collation(collation);
        if (batchSize > 0) {
            find.batchSize(batchSize);
        }
        if (allowDiskUse) {
            find.allowDiskUse(true);
        }
        return find;
    }

    @Override
    protected MongoCursor<Document> openCursor(MongoCollection<Document> collection) {
        return find(collection).iterator();
    }

    @Override
    protected Document explain(MongoCollection<Document> collection, ExplainVerbosity verbosity) {
        return find(collection).explain(verbosity);
    }

    @Override
    protected long count(MongoCollection<Document> collection) {
        CountOptions options = new CountOptions().collation(collation).skip(skip);
        if (limit > 0) {
            options.limit(limit);
        }
        return collection.countDocuments(filter, options);
    }
}
