/*
 * An operation that asks the tab's index service to update one index by name, passing along the
 * expanded flag.
 */
package t3.eldanex.gui.indexmanager;

import t3.eldanex.gui.index.IndexConfiguration;
import t3.utils.mongo.ops.AbstractOperation;

class IndexOperationJob extends AbstractOperation {
    final IndexConfiguration indexConfig;
    final boolean expanded;
    final IndexManagerTab outer;

    IndexOperationJob(IndexManagerTab outer, IndexConfiguration indexConfig, boolean expanded) {
        this.outer = outer;
        this.indexConfig = indexConfig;
        this.expanded = expanded;
        super();
    }

    @Override
    public void execute() {
        // Connection, database and collection are read from the tab when execute runs, not when
        // the job is built, so they reflect the tab's state at that moment.
        outer.indexService.updateIndex(
                outer.connection,
                outer.database,
                outer.collection,
                indexConfig.getName(),
                expanded );
    }
}
