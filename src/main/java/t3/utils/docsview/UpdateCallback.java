package t3.utils.docsview;

import app.utils.document.Collection2;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Runs after a document edited in the JSON editor was written: shows the new document in the view,
 * or the error, and then opens the editor again with the edited text so nothing is lost.
 */
class UpdateCallback extends AbstractTask {
  final DocsViewBase view;
  final String json;
  final Collection2 document;
  final Collection2[] updatedDocument;

  UpdateCallback(DocsViewBase view, String json, Collection2 document, Collection2[] updatedDocument) {
    this.view = view;
    this.json = json;
    this.document = document;
    this.updatedDocument = updatedDocument;
  }

  @Override
  public void run() {
    if (view.isDisposed()) {
      return;
    }
    view.finishOperation();
    if (hasFailed()) {
      view.showErrorDialog("Update Document", getFailure());
      view.showInEditor(json);
    }
    else if (updatedDocument[0] != null) {
      view.onCollectionMoved(document, updatedDocument[0]);
    }
  }
}
