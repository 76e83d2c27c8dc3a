package eldanex.mongodb.app;

import java.util.function.Consumer;
import java.util.function.Function;

import com.mongodb.client.model.IndexOptions;

import app.utils.connman.Connection2;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Runs after the index task: hands the failure to the caller's error consumer (once), or the new
 * index name to its success function.
 */
class CreateIndexCallback extends AbstractTask {

    final Connection2 connection;
    final String database;
    final String collection;
    final boolean[] dialogShown;
    final String indexState;
    final String indexName;
    final IndexOptions options;
    final Function onSuccess;
    final Consumer<Throwable> onFail;
    final AppController mainController;

    CreateIndexCallback(AppController mainController, Connection2 connection, String database, String collection,
            boolean[] dialogShown, String indexState, String indexName, IndexOptions options, Function onSuccess,
            Consumer<Throwable> onFail) {
        this.mainController = mainController;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.dialogShown = dialogShown;
        this.indexState = indexState;
        this.indexName = indexName;
        this.options = options;
        this.onSuccess = onSuccess;
        this.onFail = onFail;
    }

    @Override
    public void run() {
        if (hasFailed()) {
            if (!dialogShown[0]) {
                dialogShown[0] = true;
                onFail.accept(getFailure());
            }
            return;
        }
        onSuccess.apply(indexName);
    }
}
