/*
 * Describes a data source that reads one collection and joins further collections into it through
 * $lookup aggregation stages, one per stored lookup document. buildQuery assembles the shared
 * pipeline; fetch extends it by sampling mode, fetchPreview uses it as is, and both wrap it in a
 * PagedQuery on the given connection. addLookup grows the lookup list, and toMap and fromMap write
 * it to and read it back from a map. Labels join the connection's display name, the database and
 * the source collection with the lookup count.
 */
package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import t3.common.config.preferences.Preferences;
import t3.utils.query.model.DataSource2;
import app.utils.connman.Connection2;
import t3.utils.importexport.operations.sources.DataOperation;
import t3.utils.importexport.operations.sources.PagedQuery;

public class MergedCollectionNode extends ConnectionNode {

    /**
     * Lookup specifications in the order they become stages; the public constructor starts the
     * list with one entry.
     */
    private List<Document> lookups = new ArrayList<>();
    public String sourceCollection;

    public MergedCollectionNode(UUID connectionId, String database, String sourceCollection, Document lookup) {
        super(connectionId, database, CollectionMode.MERGE);
        this.sourceCollection = sourceCollection;
        lookups.add(lookup);
    }

    /**
     * Used by fromMap; the given list is stored directly, so later addLookup calls append to that
     * same list.
     */
    private MergedCollectionNode(UUID connectionId, String database, String sourceCollection, List<Document> lookups) {
        super(connectionId, database, CollectionMode.MERGE);
        this.sourceCollection = sourceCollection;
        this.lookups = lookups;
    }

    private DataSource2 buildQuery() {

        var query = DataSource2.create(this.database, this.sourceCollection);

        for (var stage : lookups) {
            // Each lookup becomes its own stage, in list order, so later lookups can use fields
            // added by earlier ones.
            query.addStage("$lookup", stage);
        }

        // With the preview limit preference on, the base pipeline stops at 1000 documents after
        // all lookups and before any stage fetch appends.
        if (Preferences.isPreviewLimited()) {
            query.addStage("$limit", 1000);
        }

        return query;
    }

    @Override
    public DataOperation fetch(Connection2 connection, SampleMode mode, int sampleSize) {

        var pipeline = buildQuery();

        // FULL and DO_NOT_SCAN have no case here, so they add no stage and read the base pipeline.
        switch (mode) {
            case RANDOM -> {
                var options = new Document();
                options.append("size", sampleSize);
                pipeline.addStage("$sample", options);
            }
            // Sorting by _id descending and then limiting gives the sampleSize documents with the
            // highest _id values.
            case LAST   -> {
                var options = new Document("_id", -1);
                pipeline.addStage("$sort", options);
                pipeline.addStage("$limit", sampleSize);
            }
            // FIRST and QUICK both cap the pipeline at sampleSize documents in pipeline order.
            case FIRST,
                 QUICK  -> {
                pipeline.addStage("$limit", sampleSize);
            }
        }

        // The last argument sits where fetchPreview passes fullCursor; it is true for FULL or any
        // sample above 1000, e.g. FIRST with 5000 gives true, RANDOM with 500 gives false.
        return new PagedQuery(connection, pipeline, true, sampleSize > 1000 || mode == SampleMode.FULL);
    }

    @Override
    public DataOperation fetchPreview(Connection2 connection, boolean fullCursor) {
        return new PagedQuery(connection, buildQuery(), true, fullCursor);
    }

    private String connectionName() {
        var connection = this.getConnection();
        // A removed connection yields placeholder text instead of a failure.
        return connection != null
            ? connection.getDisplayString()
            : "Connection no longer exists";
    }

    @Override
    public String getLabel() {
        // The plural follows the count: 1 lookup reads "merged with 1 collection", 3 read "merged
        // with 3 collections", and 0 would read "merged with 0 collection".
        return connectionName() + " > "
                + this.database + " > "
                + this.sourceCollection
                + " (merged with " + lookups.size() + " collection" + (lookups.size() > 1 ? "s" : "") + ")";
    }

    @Override
    public StyledString getStyledLabel() {
        return new StyledString(connectionName())
                        .append(" > ").append(getStyledDatabase())
                        .append(" > ").append(getStyledCollection())
                        .append(" (merged with " + lookups.size() + " collection" + (lookups.size() > 1 ? "s" : "") + ")");
    }

    @Override
    public String getTooltip() {
        return null;
    }

    @Override
    public Map toMap() {
        var map = super.toMap();
        map.put("sourceCollection", this.sourceCollection);
        map.put("lookups", this.lookups);
        return map;
    }

    public static MergedCollectionNode fromMap(Map map, UUID connectionId, String database) {
        var sourceCollection = (String) map.get("sourceCollection");
        // The stored value is cast unchecked and must be a list of Document, as toMap writes it.
        var lookups = (List<Document>) map.get("lookups");
        return new MergedCollectionNode(connectionId, database, sourceCollection, lookups);
    }

    @Override
    public String getCollectionName() {
        // Reports the number of joined collections rather than a name, e.g. "2 collections".
        return lookups.size() + " collections";
    }

    private StyledString getStyledDatabase() {
        return new StyledString(this.database);
    }

    private StyledString getStyledCollection() {
        return new StyledString(this.sourceCollection);
    }

    public void addLookup(Document lookup) {
        this.lookups.add(lookup);
    }

    @Override
    public String getConnectionLabel() {
        return connectionName();
    }

    @Override
    public String getDatabaseName() {
        return this.database;
    }

    @Override
    public String getCollectionLabel() {
        return this.sourceCollection
                + " (merged with " + this.lookups.size() + " collection" + (lookups.size() > 1 ? "s" : "") + ")";
    }

    @Override
    public String getConnectionHost() {
        return getConnectionHostOf(this.getConnection());
    }

    @Override
    public String getConnectionServer() {
        return getConnectionServerOf(this.getConnection());
    }
}
