package t3.utils.docsview;

import app.compare.ui.CompareEditor;
import app.utils.document.DocumentNode;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Runs after a field was copied to the other side of a comparison: with shift held the copied
 * field is added to the other side in place, otherwise the comparison is reloaded.
 */
class CopyFieldTask extends AbstractTask {
  final ViewContext owner;
  final CompareEditor view;
  final boolean addInPlace;
  final DocumentNode field;

  CopyFieldTask(ViewContext owner, CompareEditor view, boolean addInPlace, DocumentNode field) {
    this.owner = owner;
    this.view = view;
    this.addInPlace = addInPlace;
    this.field = field;
  }

  @Override
  public void run() {
    if (view.isDisposed()) {
      return;
    }
    view.hideProgress();
    if (hasFailed()) {
      view.reportError("Failed to copy field", getFailure());
      view.refresh();
    }
    else if (addInPlace) {
      view.addElement(field);
    }
    else {
      view.refresh();
    }
  }
}
