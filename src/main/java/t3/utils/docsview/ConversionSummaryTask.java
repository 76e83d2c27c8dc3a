package t3.utils.docsview;

import java.util.List;

import t3.utils.mongo.ops.AbstractTask;

/**
 * Runs after the updates that convert the existing values of a field: reports how many documents
 * were scanned and how many updates ran, then reloads the view.
 */
class ConversionSummaryTask extends AbstractTask {
  final ViewContext owner;
  final DocsView view;
  final String title;
  final List<UpdateOperation> conversions;
  final int scanned;
  final String fieldPath;

  ConversionSummaryTask(ViewContext owner, DocsView view, String title, List<UpdateOperation> conversions, int scanned, String fieldPath) {
    this.owner = owner;
    this.view = view;
    this.title = title;
    this.conversions = conversions;
    this.scanned = scanned;
    this.fieldPath = fieldPath;
  }

  @Override
  public void run() {
    if (view.isDisposed()) {
      return;
    }
    view.finishOperation();
    if (hasFailed()) {
      view.onOperationError(title, getFailure());
      return;
    }
    view.onOperationInfo(title, "Converted the values of '" + fieldPath + "': " + scanned
        + (scanned == 1 ? " document" : " documents") + " scanned, " + conversions.size()
        + (conversions.size() == 1 ? " update" : " updates") + " run.");
    view.refresh();
  }
}
