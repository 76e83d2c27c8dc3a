/*
 * On selection, asks for a target database name in an InputDialog whose validator rejects names
 * that NameValidator reports issues for. After OK, the name is written to each ImportEntry in the
 * table's selection, any other item data is only logged, and the viewer is refreshed so the new
 * names show. Cancel changes nothing.
 */
package t3.utils.export.importer;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import app.utils.NameValidator;

class TargetDatabaseListener extends SelectionAdapter {
  final JsonImportTable tab;

  TargetDatabaseListener(final JsonImportTable tab) {
    super();
    this.tab = tab;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    final InputDialog inputDialog = new InputDialog(
        tab.getShell(),
        "Target Database",
        "Target Database:",
        null,
        newText -> {
          // A valid name gives a null error and is accepted; otherwise each issue is shown on its
          // own line, as the table's Target Database column does.
          final List<String> issues = NameValidator.validate(newText);

          return issues.isEmpty() ? null : String.join("\n", issues);
        }
    );

    if (inputDialog.open() == Window.OK) {
      // Items whose data is not an ImportEntry are skipped with a warning, and the loop goes on
      // with the rest.
      for (final TableItem item : tab.t.getSelection()) { // foreach selected
        final Object data = item.getData();
        if (!(data instanceof ImportEntry)) {
          Logger.warn("data of selected TableItem is not an instance of JSONImportTableEntry\ndata: %s\tdata class: %s", data, data.getClass());
        } else {
          ImportEntry entry = (ImportEntry) data;
          entry.setDatabaseName(inputDialog.getValue());
        }
      }
      tab.viewer.refresh();
    }
  }
}
