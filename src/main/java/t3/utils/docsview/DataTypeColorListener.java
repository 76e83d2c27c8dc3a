package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.uuid.AppSettings;
import t3.utils.gui.prefs.colors.types.model.ViewEditorItem;

/**
 * Shows or hides the data type colors of the view on top; the saved setting makes the views
 * repaint through the settings listener of the documents view.
 */
class DataTypeColorListener extends SelectionAdapter {
  final DocsViewBase view;

  DataTypeColorListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    AppSettings settings = AppSettings.getInstance();
    if (view.isTableViewActive()) {
      settings.setTableViewColorDefinitions(toggled(settings.getTableViewColorDefinitions()));
    }
    else if (view.isTreeViewActive()) {
      settings.setTreeViewColorDefinitions(toggled(settings.getTreeViewColorDefinitions()));
    }
    else if (view.isJsonViewActive()) {
      settings.setEditorColorDefinitions(toggled(settings.getEditorColorDefinitions()));
    }
    settings.save();
    view.updateDataTypeItemLabels();
  }

  private static ViewEditorItem toggled(ViewEditorItem item) {
    return new ViewEditorItem(!item.isShowColors(), item.getColors());
  }
}
