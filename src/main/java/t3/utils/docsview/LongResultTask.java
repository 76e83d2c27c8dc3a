package t3.utils.docsview;

import t3.utils.mongo.ops.AbstractOperation;
import t3.utils.query.model.DocsQuery;

/**
 * Counts the documents of a query and leaves the count in the first slot of the given array, where
 * the task that runs next reads it.
 */
class LongResultTask extends AbstractOperation {
  final ViewContext owner;
  final long[] result;
  final DocsQuery query;

  LongResultTask(ViewContext owner, long[] result, DocsQuery query) {
    this.owner = owner;
    this.result = result;
    this.query = query;
  }

  @Override
  public void execute() {
    result[0] = query.totalCount();
  }
}
