package t3.utils.docsview;

import t3.utils.plan.ExplainResult;
import t3.utils.plan.ExplainMode;
import t3.utils.mongo.ops.AbstractOperation;
import t3.utils.query.model.DocsQuery;

/**
 * Runs the explain of a query in the given mode and leaves the plan in the first slot of the
 * given array, where the callback that runs next reads it.
 */
class WindowHost extends AbstractOperation {
  final ViewContext owner;
  final ExplainMode mode;
  final DocsQuery query;
  final ExplainResult[] result;

  WindowHost(ViewContext owner, ExplainMode mode, DocsQuery query, ExplainResult[] result) {
    this.owner = owner;
    this.mode = mode;
    this.query = query;
    this.result = result;
  }

  @Override
  public void execute() {
    result[0] = query.explain(mode);
  }
}
