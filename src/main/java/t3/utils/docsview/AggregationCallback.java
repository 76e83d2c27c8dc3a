package t3.utils.docsview;

import java.util.function.BiConsumer;

import t3.utils.plan.ExplainResult;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Runs after an aggregation: hands its result, or the failure, to the caller's callback.
 */
class AggregationCallback extends AbstractTask {
  final ViewContext owner;
  final BiConsumer whenDone;
  final ExplainResult[] result;

  AggregationCallback(ViewContext owner, BiConsumer whenDone, ExplainResult[] result) {
    this.owner = owner;
    this.whenDone = whenDone;
    this.result = result;
  }

  @Override
  public void run() {
    whenDone.accept(hasFailed() ? null : result[0], getFailure());
  }
}
