/*
 * Holds an aggregate issued from the shell: database and collection are kept by the base class,
 * and the pipeline and options are stored as passed, without copying or checks.
 * ShellQueryInfo.fromDocument builds it.
 */
package t3.utils.shell.session;

import java.util.List;

import org.bson.Document;

public class ShellAggregateQuery extends ShellQueryInfo {
    private final List pipeline;
    private final Document options;

    ShellAggregateQuery(String database, String collection, List pipeline, Document options) {
        super(database, collection);
        this.pipeline = pipeline;
        this.options = options;
    }

    public List getPipeline() {
        return pipeline;
    }

    public Document getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "ShellQueryInfo{" +
                "database='" + getDatabase() + '\'' +
                ", collection='" + getCollection() + '\'' +
                ", pipeline=" + pipeline +
                ", options=" + options +
                '}';
    }
}
