package t3.utils.docsview;

import java.util.function.Function;

/**
 * Receives the outcome of an "Update Documents" run: on the UI thread it ends the operation,
 * refreshes the view and shows the outcome.
 */
class JsonFormatterView implements Function<Object, Void> {
  final DocsViewBase view;

  JsonFormatterView(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public Void apply(Object outcome) {
    view.asyncExecOnUiThread(() -> {
      if (view.isDisposed()) {
        return;
      }
      view.finishOperation();
      view.refresh();
      if (outcome != null) {
        view.onOperationInfo("Update Documents", String.valueOf(outcome));
      }
    });
    return null;
  }
}
