package t3.utils.export.importer;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

/**
 * "Set Target Collection..." of the JSON import table's menu: asks for a collection name and sets
 * it on every selected row.
 */
class TargetCollectionListener extends SelectionAdapter {
  final JsonImportTable tab;

  TargetCollectionListener(final JsonImportTable tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    final InputDialog inputDialog = new InputDialog(
        tab.getShell(),
        "Target Collection",
        "Target Collection:",
        null,
        newText -> newText == null || newText.isEmpty() || newText.indexOf('$') >= 0 || newText.indexOf('\0') >= 0
            ? "The collection name cannot be empty or contain '$' or the null character."
            : null
    );

    if (inputDialog.open() == Window.OK) {
      for (final TableItem item : tab.t.getSelection()) {
        if (item.getData() instanceof ImportEntry entry) {
          entry.setTargetCollection(inputDialog.getValue());
        }
      }
      tab.viewer.refresh();
      tab.onEdited.run();
    }
  }
}
