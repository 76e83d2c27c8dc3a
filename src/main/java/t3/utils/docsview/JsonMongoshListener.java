package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.uuid.AppSettings;
import t3.utils.export.ExportFormat;

/**
 * Shows the JSON view in mongosh format when its radio item is chosen, and saves the choice.
 */
class JsonMongoshListener extends SelectionAdapter {
  final DocsViewBase view;

  JsonMongoshListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Radio items also report the item being deselected; only the newly chosen one acts.
    if (!view.jsonMongoshItem.getSelection()) {
      return;
    }
    view.viewContainer.getJsonView().setExportFormat(ExportFormat.JSON_MONGOSH);
    view.viewContainer.getJsonView().setDocument(view.viewContainer.getDocument(), true);
    AppSettings.getInstance().setJsonViewFormat(ExportFormat.JSON_MONGOSH);
    AppSettings.getInstance().save();
  }
}
