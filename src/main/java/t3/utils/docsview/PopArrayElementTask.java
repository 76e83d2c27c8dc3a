package t3.utils.docsview;

import app.utils.docsview.NodeUpdate;
import app.utils.document.ArrayField;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Runs after the $pop of an array's first or last element: on success the element is taken off
 * the array node as well, on failure the view shows the error.
 */
class PopArrayElementTask extends AbstractTask {
  final ViewContext owner;
  final DocsView view;
  final String title;
  final boolean fromEnd;
  final ArrayField array;

  PopArrayElementTask(ViewContext owner, DocsView view, String title, boolean fromEnd, ArrayField array) {
    this.owner = owner;
    this.view = view;
    this.title = title;
    this.fromEnd = fromEnd;
    this.array = array;
  }

  @Override
  public void run() {
    if (view.isDisposed()) {
      return;
    }
    if (hasFailed()) {
      view.onOperationError(title, getFailure());
    } else if (!array.getElements().isEmpty()) {
      array.removeElement(fromEnd ? array.getElements().size() - 1 : 0);
      array.reindexElements();
      view.onNodeUpdated(array, NodeUpdate.ELEMENT_REMOVED);
    }
    view.finishOperation();
  }
}
