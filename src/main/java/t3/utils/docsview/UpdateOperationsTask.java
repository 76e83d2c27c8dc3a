package t3.utils.docsview;

import app.utils.DocumentResult;
import app.utils.docsview.DocsViewEvent;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Runs after the current operations were read: shows them in the view, or the error that the read
 * left, and then updates the refresh controls.
 */
class UpdateOperationsTask extends AbstractTask {
  final ViewContext owner;
  final DocsView view;
  final DocsViewEvent event;
  final String[] errorMessage;
  final boolean visible;
  final DocumentResult result;
  final Runnable updateRefreshUi;

  UpdateOperationsTask(ViewContext owner, DocsView view, DocsViewEvent event, String[] errorMessage, boolean visible,
      DocumentResult result, Runnable updateRefreshUi) {
    this.owner = owner;
    this.view = view;
    this.event = event;
    this.errorMessage = errorMessage;
    this.visible = visible;
    this.result = result;
    this.updateRefreshUi = updateRefreshUi;
  }

  @Override
  public void run() {
    // A result that no longer belongs to the view's request is dropped.
    if (view.isDisposed() || !view.isCurrentQuery(event)) {
      return;
    }
    view.finishOperation();
    if (hasFailed()) {
      if (visible) {
        view.showErrorMessage("Current Operations", getFailure());
      }
    }
    else if (errorMessage[0] != null) {
      // Errors are only shown while the view is on screen, so a background refresh stays quiet.
      if (visible) {
        view.showWarning("Current Operations", errorMessage[0]);
      }
    }
    else {
      view.onQueryResult(result, false);
    }
    updateRefreshUi.run();
  }
}
