package t3.utils.docsview;

import app.utils.docsview.NodeUpdate;
import app.utils.document.DocumentNode;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Runs after a scoped $rename of a field: a rename in the current document renames the node, a
 * rename over several documents reloads the view; a failure is shown.
 */
class RenameFieldCallback extends AbstractTask {
  final ViewContext owner;
  final DocsView view;
  final String title;
  final boolean multiple;
  final String newPath;
  final DocumentNode node;
  final String newName;

  RenameFieldCallback(ViewContext owner, DocsView view, String title, boolean multiple, String newPath, DocumentNode node, String newName) {
    this.owner = owner;
    this.view = view;
    this.title = title;
    this.multiple = multiple;
    this.newPath = newPath;
    this.node = node;
    this.newName = newName;
  }

  @Override
  public void run() {
    if (view.isDisposed()) {
      return;
    }
    view.finishOperation();
    if (hasFailed()) {
      view.onOperationError(title, getFailure());
    } else if (multiple) {
      view.onOperationInfo(title, "Field renamed to '" + newPath + "' in the matching documents.");
      view.refresh();
    } else {
      node.setName(newName);
      view.onNodeUpdated(node, NodeUpdate.FIELD_RENAMED);
    }
  }
}
