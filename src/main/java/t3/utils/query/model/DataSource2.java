package t3.utils.query.model;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.AggregationOptions;
import com.mongodb.ExplainVerbosity;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import app.utils.connman.Connection2;

/**
 * An aggregation on one collection: its pipeline of stages and the options it runs with.
 */
public class DataSource2 extends DocsQuery {

    private final List<Document> pipeline;
    private final AggregationOptions options;

    protected DataSource2(Connection2 connection, String databaseName, String collectionName, List<Document> pipeline,
            AggregationOptions options) {
        super(connection, databaseName, collectionName);
        this.pipeline = pipeline == null ? new ArrayList<>() : new ArrayList<>(pipeline);
        this.options = options == null ? AggregationOptions.builder().build() : options;
    }

    public static DataSource2 create(String databaseName, String collectionName, List<Document> pipeline,
            AggregationOptions options) {
        return new DataSource2(null, databaseName, collectionName, pipeline, options);
    }

    public static DataSource2 create(String databaseName, String collectionName) {
        return create(databaseName, collectionName, null, null);
    }

    /** Appends the stage { operator: argument } to the pipeline. */
    public void addStage(String operator, Object argument) {
        pipeline.add(new Document(operator, argument));
    }

    /** Adds a stage whose argument is a number, such as $limit or $skip. */
    public void addStage(String operator, int argument) {
        pipeline.add(new Document(operator, argument));
    }

    public List<Document> getPipeline() {
        return pipeline;
    }

    public AggregationOptions getOptions() {
        return options;
    }

    /** The argument of the first $match stage; null when there is none. */
    public Document getFilter() {
        return stage("$match");
    }

    public Document getSort() {
        return stage("$sort");
    }

    public Document getProjection() {
        return stage("$project");
    }

    private Document stage(String operator) {
        for (Document stage : pipeline) {
            if (stage.get(operator) instanceof Document argument) {
                return argument;
            }
        }
        return null;
    }

    private AggregateIterable<Document> aggregate(MongoCollection<Document> collection, List<Document> stages) {
        AggregateIterable<Document> aggregate = collection.aggregate(stages);
        if (options.getAllowDiskUse() != null) {
            aggregate.allowDiskUse(options.getAllowDiskUse());
        }
        if (options.getCollation() != null) {
            aggregate.collation(options.getCollation());
        }
        return aggregate;
    }

    /** The pipeline with the paging skip added. */
    private AggregateIterable<Document> aggregate(MongoCollection<Document> collection) {
        List<Document> stages = new ArrayList<>(pipeline);
        if (pageStart > 0) {
            stages.add(new Document("$skip", pageStart));
        }
        return aggregate(collection, stages);
    }

    @Override
    protected Document explain(MongoCollection<Document> collection, ExplainVerbosity verbosity) {
        return aggregate(collection).explain(verbosity);
    }

    @Override
    protected MongoCursor<Document> openCursor(MongoCollection<Document> collection) {
        AggregateIterable<Document> aggregate = aggregate(collection);
        int size = batchSize > 0 ? batchSize : options.getBatchSize() == null ? 0 : options.getBatchSize();
        if (size > 0) {
            aggregate.batchSize(size);
        }
        return aggregate.iterator();
    }

    @Override
    protected long count(MongoCollection<Document> collection) {
        List<Document> stages = new ArrayList<>(pipeline);
        stages.add(new Document("$count", "count"));
        Document result = aggregate(collection, stages).first();
        return result == null ? 0 : ((Number) result.get("count")).longValue();
    }
}
