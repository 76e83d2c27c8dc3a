package eldanex.gui;

import java.util.List;

import t3.eldanex.gui.indexmanager.IndexManagerTab;
import t3.eldanex.gui.indexmanager.StatusType;
import t3.utils.mongo.ops.AbstractTask;
import t3.utils.tree.IndexCopy;
import t3.utils.tree.ServerContext;

/**
 * Runs after the indexes were pasted: reports the result in the target's index manager tab when
 * one is open, shows the error when the paste failed, and reads the target's indexes into the
 * connection tree again, also those made before a failure.
 */
class CopyIndexesCallback extends AbstractTask {

    final TabOpener appWindow;
    final IndexManagerTab indexManagerTab;
    final List<IndexCopy> indexNodes;
    final ServerContext target;

    CopyIndexesCallback(TabOpener appWindow, IndexManagerTab indexManagerTab, List<IndexCopy> indexNodes,
            ServerContext target) {
        this.appWindow = appWindow;
        this.indexManagerTab = indexManagerTab;
        this.indexNodes = indexNodes;
        this.target = target;
    }

    @Override
    public void run() {
        String noun = indexNodes.size() > 1 ? "Indexes" : "Index";
        if (hasFailed()) {
            if (indexManagerTab != null && !indexManagerTab.isDisposed()) {
                indexManagerTab.getStatusBar().setStatus("Copying " + noun.toLowerCase() + " failed", StatusType.FAILED);
            }
            appWindow.showCollectionError(getFailure());
        } else if (indexManagerTab != null && !indexManagerTab.isDisposed()) {
            indexManagerTab.getStatusBar().setStatus(noun + " copied", StatusType.SUCCESS);
        }
        appWindow.getViewTree().refreshIndexes(target.getConnection(), target.getDatabaseName());
    }
}
