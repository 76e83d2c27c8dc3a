/*
 * Copies the task's recorded failure into the target's error field, then passes the target to the
 * callback, so the callback sees the outcome on the target itself.
 */
package eldanex.mongodb.app;

import java.util.function.Function;

import t3.eldanex.gui.results.ResultTarget;
import t3.utils.mongo.ops.AbstractTask;

class ApplyResultTask extends AbstractTask {

    final ResultTarget targetNode;
    final Function callback;
    final AppController mainController;

    ApplyResultTask(AppController mainController, ResultTarget targetNode, Function callback) {
        this.mainController = mainController;
        this.targetNode = targetNode;
        this.callback = callback;
    }

    @Override
    public void run() {
        targetNode.error = getFailure();
        callback.apply(targetNode);
    }
}
