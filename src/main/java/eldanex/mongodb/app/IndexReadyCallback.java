package eldanex.mongodb.app;

import java.util.function.Function;

import com.google.common.util.concurrent.ListenableFuture;

import t3.eldanex.gui.index.IndexModel;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Runs after the index was read: passes the model to the caller, or shows the error when it
 * could not be read.
 */
class IndexReadyCallback extends AbstractTask {

    final IndexModel[] holder;
    final Function<IndexModel, ListenableFuture> onSuccess;
    final AppController mainController;

    IndexReadyCallback(AppController mainController, IndexModel[] holder, Function<IndexModel, ListenableFuture> onSuccess) {
        this.mainController = mainController;
        this.holder = holder;
        this.onSuccess = onSuccess;
    }

    @Override
    public void run() {
        if (hasFailed()) {
            mainController.appWindow.showCollectionError(getFailure());
        } else {
            onSuccess.apply(holder[0]);
        }
    }
}
