package t3.utils.docsview;

import java.util.function.BiConsumer;
import java.util.function.Function;

import t3.utils.mongo.ops.AbstractTask;

/**
 * Runs after an "Update Documents" run: hands the failure to the error callback, or tells the
 * view that the update is done.
 */
class UpdateDocumentsCallback extends AbstractTask {
  final ViewContext owner;
  final BiConsumer onError;
  final Function onUpdated;

  UpdateDocumentsCallback(ViewContext owner, BiConsumer onError, Function onUpdated) {
    this.owner = owner;
    this.onError = onError;
    this.onUpdated = onUpdated;
  }

  @Override
  public void run() {
    if (hasFailed()) {
      onError.accept("Failed to update documents", getFailure());
    }
    else {
      onUpdated.apply("The documents were updated.");
    }
  }
}
