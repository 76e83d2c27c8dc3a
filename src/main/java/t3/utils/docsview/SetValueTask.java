package t3.utils.docsview;

import app.utils.docsview.NodeUpdate;
import app.utils.document.DocumentNode;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Runs after the $set of one field value: on success the view shows the edited node, on failure
 * the node gets its earlier value back and the view shows the error.
 */
class SetValueTask extends AbstractTask {
  final ViewContext owner;
  final DocsView view;
  final DocumentNode node;
  final Object oldValue;

  SetValueTask(ViewContext owner, DocsView view, DocumentNode node, Object oldValue) {
    this.owner = owner;
    this.view = view;
    this.node = node;
    this.oldValue = oldValue;
  }

  @Override
  public void run() {
    if (view.isDisposed()) {
      return;
    }
    if (hasFailed()) {
      view.showDocumentError(node, oldValue, getFailure());
    } else {
      view.onNodeUpdated(node, NodeUpdate.VALUE_EDITED);
    }
    view.finishOperation();
  }
}
