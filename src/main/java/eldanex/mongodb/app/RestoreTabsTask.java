/*
 * Drops the given databases in the app window and reports a failure if one was recorded. The
 * remaining items are then processed whether or not the drop failed.
 */
package eldanex.mongodb.app;

import java.util.List;

import t3.utils.mongo.ops.AbstractTask;
import t3.utils.tree.DatabaseNode;

class RestoreTabsTask extends AbstractTask {

    final List windows;
    final List items;
    final AppController mainController;

    RestoreTabsTask(AppController mainController, List windows, List items) {
        this.mainController = mainController;
        this.windows = windows;
        this.items = items;
    }

    @Override
    public void run() {
        mainController.appWindow.dropDatabases(windows);
        if (hasFailed()) {
            mainController.appWindow.showDropDatabaseError(getFailure());
        }

        items.forEach(item -> {
            // Each item must be a DatabaseNode: its database is reselected by connection and name,
            // and then the node is released.
            DatabaseNode pair = (DatabaseNode) item;
            mainController.appWindow.selectDatabase(pair.getConnection(),
                                                    pair.getName());

            pair.release();
        });
    }

}
