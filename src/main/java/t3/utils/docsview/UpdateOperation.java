package t3.utils.docsview;

import com.mongodb.client.result.UpdateResult;

import t3.utils.mongo.ops.AbstractOperation;

/**
 * An update of documents that the view context runs in the background; it keeps the server's
 * result, if it has one, for the task that runs after it.
 */
abstract class UpdateOperation extends AbstractOperation {
  UpdateResult result;

  /** The server's answer, or null before the update ran. */
  UpdateResult getResult() {
    return result;
  }

  long getModifiedCount() {
    return result == null ? 0 : result.getModifiedCount();
  }
}
