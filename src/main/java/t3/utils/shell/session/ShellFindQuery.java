/*
 * Holds a find issued from the shell. The filter, projection, sort, skip and limit are fixed at
 * construction, and cursor options are filled in afterwards by applyOptions and read back as
 * Optionals that are empty when an option was absent. ShellQueryInfo.fromDocument constructs it
 * and then calls applyOptions on the same data document.
 */
package t3.utils.shell.session;

import com.mongodb.client.model.Collation;

import java.util.Optional;

import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;

import app.utils.CollationException;
import app.utils.CollationConverter;

/**
 * A find query issued from the shell, with its optional cursor options.
 */
public class ShellFindQuery extends ShellQueryInfo {
    /**
     * query, fields and sort may be null when the source document lacked them.
     */
    private final Document query;
    private final Document fields;
    private final Document sort;
    private final int skip;
    private final int limit;

    // Options
    private Long maxTimeMS;
    /**
     * Each option stays null until applyOptions finds its key, and a null option reads back as an
     * empty Optional.
     */
    private Boolean noCursorTimeout;
    private Boolean allowPartialResults;
    private Integer batchSize;
    private Collation collation;
    private BsonValue hint;
    private Bson max;
    private Bson min;
    private Boolean returnKey;
    private Boolean showRecordId;

    ShellFindQuery(String database, String collection, Document document, Document fields, Document sort, int skip, int limit) {
        super(database, collection);
        this.query = document;
        this.fields = fields;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
    }

    public Document getQuery() {
        return query;
    }

    public Document getFields() {
        return fields;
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


    /******************************************************
     * Options processing
     */
    public void applyOptions(Document data) throws CollationException {

        // Only keys that are present are set, so a second call overwrites just those keys; numbers
        // arrive as doubles and are rounded, so maxTimeMS 1500.6 becomes 1501 and batchSize 2.5
        // becomes 3, while a value that is not a Double fails the getDouble cast.
        if(data.containsKey("maxTimeMS"))
            maxTimeMS= Math.round(data.getDouble("maxTimeMS"));

        if(data.containsKey("noCursorTimeout"))
            noCursorTimeout = data.getBoolean("noCursorTimeout");

        if(data.containsKey("allowPartialResults"))
            allowPartialResults = data.getBoolean("allowPartialResults");

        if(data.containsKey("batchSize"))
            batchSize = (int) Math.round(data.getDouble("batchSize"));

        // The conversion may throw CollationException, which reaches the caller of applyOptions.
        if(data.containsKey("collation"))
            collation = CollationConverter.toCollation((Document)data.get("collation"));

        // parseHint receives the whole data document and not just the hint value; an empty result
        // leaves hint null, the same as when the key is absent.
        if(data.containsKey("hint"))
            hint = (BsonValue) CollationConverter.parseHint(data).orElse(null);

        // max and min must be Documents, and the cast fails for any other value.
        if(data.containsKey("max"))
            max = (Document)data.get("max");

        if(data.containsKey("min"))
            min = (Document)data.get("min");

        if(data.containsKey("returnKey"))
            returnKey = data.getBoolean("returnKey");

        if(data.containsKey("showRecordId"))
            showRecordId = data.getBoolean("showRecordId");
    }
    public Optional getMaxTimeMS() {
        return Optional.ofNullable(maxTimeMS);
    }

    public Optional getNoCursorTimeout() {
        return Optional.ofNullable(noCursorTimeout);
    }

    public Optional getAllowPartialResults() {
        return Optional.ofNullable(allowPartialResults);
    }

    public Optional getBatchSize() {
        return Optional.ofNullable(batchSize);
    }

    public Optional getCollation() {
        return Optional.ofNullable(collation);
    }

    public Optional getHint() {
        return Optional.ofNullable(hint);
    }

    public Optional getMax() {
        return Optional.ofNullable(max);
    }

    public Optional getMin() {
        return Optional.ofNullable(min);
    }

    public Optional getReturnKey() {
        return Optional.ofNullable(returnKey);
    }

    public Optional getShowRecordId() {
        return Optional.ofNullable(showRecordId);
    }

    /**
     * Lists every field, with options that were never set shown as null.
     */
    @Override
    public String toString() {
        return "ShellQueryInfo{" +
                "database='" + getDatabase() + '\'' +
                ", collection='" + getCollection() + '\'' +
                ", query=" + query +
                ", fields=" + fields +
                ", sort=" + sort +
                ", skip=" + skip +
                ", limit=" + limit +
                ", maxTimeMS=" + maxTimeMS +
                ", noCursorTimeout=" + noCursorTimeout +
                ", allowPartialResults=" + allowPartialResults +
                ", batchSize=" + batchSize +
                ", collation=" + collation +
                ", hint=" + hint +
                ", max=" + max +
                ", min=" + min +
                ", returnKey=" + returnKey +
                ", showRecordId=" + showRecordId +
                '}';
    }
}
