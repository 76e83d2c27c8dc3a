package t3.utils.docsview;

import t3.utils.mongo.ops.AbstractOperation;
import t3.utils.mongo.pairs.PairCopyRequest;

/**
 * Runs a copy between compare endpoints as an operation: the request opens its connections and
 * copies the nodes on the worker thread.
 */
class OpenConnectionTask extends AbstractOperation {
  final ViewContext owner;
  final PairCopyRequest request;

  OpenConnectionTask(ViewContext owner, PairCopyRequest request) {
    this.owner = owner;
    this.request = request;
  }

  @Override
  public void execute() {
    request.run();
  }
}
