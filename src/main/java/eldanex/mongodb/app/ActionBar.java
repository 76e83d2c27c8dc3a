package eldanex.mongodb.app;

import java.util.ArrayList;

import t3.utils.mongo.ops.AbstractTask;
import t3.utils.tree.IndexNode;
import t3.utils.tree.folders.IndexesNode;

/**
 * Runs after the indexes were dropped: takes the dropped index nodes out of the tree, or shows
 * the error when the drop failed.
 */
class ActionBar extends AbstractTask {

    final ArrayList droppedNodes;
    final AppController mainController;

    ActionBar(AppController mainController, ArrayList droppedNodes) {
        this.mainController = mainController;
        this.droppedNodes = droppedNodes;
    }

    @Override
    public void run() {
        // Indexes dropped before a failure are gone from the server, so they leave the tree too.
        for (Object node : droppedNodes) {
            IndexesNode folder = ((IndexNode) node).getIndexesFolder();
            ((IndexNode) node).remove();
            mainController.appWindow.getViewTree().getViewer().refresh(folder);
        }
        if (hasFailed()) {
            mainController.appWindow.showCollectionError(getFailure());
        }
    }
}
