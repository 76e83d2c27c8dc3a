package t3.utils.query;

import org.bson.Document;

/**
 * Sort, skip, limit and projection of a query run through the query pipeline, and whether the
 * server may use disk for it.
 */
public class QueryOptions {

    private final Document sort;
    private final int skip;
    private final int limit;
    private final QueryProjection projection;
    private final boolean allowDiskUse;

    public QueryOptions(Document sort, int skip, int limit, QueryProjection projection, boolean allowDiskUse) {
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
        this.projection = projection;
        this.allowDiskUse = allowDiskUse;
    }

    public Document getSort() {
        return sort;
    }

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }

    public QueryProjection getProjection() {
        return projection;
    }

    public boolean isAllowDiskUse() {
        return allowDiskUse;
    }
}
