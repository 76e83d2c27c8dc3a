/*
 * Completion step of a value update that reports the outcome to the docs view. A failure is shown
 * as an error, a notified update as an info message with the modified count, and in both cases the
 * view is refreshed. Otherwise no message is shown, and the edited document's root is removed from
 * the view. Every branch ends the view's current operation.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import app.utils.document.DocumentNode;
import t3.utils.mongo.ops.AbstractTask;

public class UpdateValuesTask extends AbstractTask {
  final DocsView view;
  final String key;
  final boolean notifyUpdate;
  final String fieldName;
  final DocumentNode document;
  final ViewContext owner;

  public UpdateValuesTask(ViewContext owner, DocsView view,
                   String key, boolean notifyUpdate, String fieldName,
                   DocumentNode document) {
    this.owner = owner;
    this.view = view;
    this.key = key;
    this.notifyUpdate = notifyUpdate;
    this.fieldName = fieldName;
    this.document = document;
  }

  @Override
  public void run() {
    // A disposed view gets no updates at all.
    if (view.isDisposed()) {
      return;
    }
    if (this.hasFailed()) {
      view.showErrorMessage(key, this.getFailure());
      view.finishOperation();
      view.refresh();
    } else if (notifyUpdate) {
      // For example, modifiedCount 1 gives "in 1 document.", while 0 or 3 give "in 0 documents."
      // and "in 3 documents.".
      view.onOperationInfo(
        key, "Value updated for " + fieldName + " in " + this.modifiedCount +
          (this.modifiedCount == 1 ? " document." : " documents.")
      );
      view.finishOperation();
      view.refresh();
    } else {
      // The operation is ended before the root document is removed.
      view.finishOperation();
      view.onDocumentRemoved(document.getDocumentRoot());
    }
  }

}
