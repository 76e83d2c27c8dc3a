package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.highlight.PreferenceCategoryType;
import t3.utils.gui.preferences.PreferencesDialogs;

/**
 * Opens the color preferences of the view on top (the "Open color settings" entry).
 */
class ColorSettingsListener extends SelectionAdapter {
  final DocsViewBase view;

  ColorSettingsListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    PreferenceCategoryType page = PreferenceCategoryType.COLORS;
    if (view.isTableViewActive()) {
      page = PreferenceCategoryType.TABLE_VIEW;
    }
    else if (view.isTreeViewActive()) {
      page = PreferenceCategoryType.TREE_VIEW;
    }
    else if (view.isJsonViewActive()) {
      page = PreferenceCategoryType.JSON_VIEW_EDITORS;
    }
    PreferencesDialogs.open(view.getShell(), page);
  }
}
