package t3.eldanex.gui.aggregation;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.utils.DbRefLink;

/**
 * One aggregate call read from a script: the collection it runs on and either its stages (each a
 * link of stage name, argument text and enabled flag) and options, or the error that kept it from
 * being read.
 */
public class ConnectionNode {
    final QueryContext context;
    private final String collectionName;
    private final List<DbRefLink> stages;
    private final Map options;
    private final Exception error;

    ConnectionNode(QueryContext context, String collectionName, List<DbRefLink> stages, Map options) {
        this.context = context;
        this.collectionName = collectionName;
        this.stages = stages;
        this.options = options;
        this.error = null;
    }

    ConnectionNode(QueryContext context, String collectionName, Exception error) {
        this.context = context;
        this.collectionName = collectionName;
        this.stages = Collections.emptyList();
        this.options = Collections.emptyMap();
        this.error = error;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public List<DbRefLink> getStages() {
        return stages;
    }

    public Map getOptions() {
        return options;
    }

    /** The error that stopped the call from being read, or null when it was read. */
    public Exception getError() {
        return error;
    }
}
