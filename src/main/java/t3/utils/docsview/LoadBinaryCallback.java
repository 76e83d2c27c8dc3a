package t3.utils.docsview;

import app.utils.docsview.NodeUpdate;
import app.utils.document.DocumentNode;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Runs after a binary field was loaded from a file into the database: on success the view shows
 * the new value, on failure the error.
 */
class LoadBinaryCallback extends AbstractTask {
  final ViewContext owner;
  final DocsView view;
  final String title;
  final DocumentNode node;

  LoadBinaryCallback(ViewContext owner, DocsView view, String title, DocumentNode node) {
    this.owner = owner;
    this.view = view;
    this.title = title;
    this.node = node;
  }

  @Override
  public void run() {
    if (view.isDisposed()) {
      return;
    }
    if (hasFailed()) {
      view.onOperationError(title, getFailure());
    } else {
      view.onNodeUpdated(node, NodeUpdate.VALUE_EDITED);
    }
    view.finishOperation();
  }
}
