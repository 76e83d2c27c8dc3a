package eldanex.mongodb.app;

import java.util.function.Consumer;

import t3.utils.mongo.ops.AbstractTask;

/**
 * Runs after the validation was saved: hands the error to the caller's consumer when saving
 * failed.
 */
class SaveValidationCallback extends AbstractTask {

    final Consumer<Throwable> onFailure;
    final AppController mainController;

    SaveValidationCallback(AppController mainController, Consumer<Throwable> onFailure) {
        this.mainController = mainController;
        this.onFailure = onFailure;
    }

    @Override
    public void run() {
        if (hasFailed()) {
            onFailure.accept(getFailure());
        }
    }
}
