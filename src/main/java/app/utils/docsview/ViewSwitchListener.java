/*
 * Reloads the docs view and then shows the view kind picked in the combo (tree, table or JSON),
 * telling the view base of the choice first.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ViewSwitchListener extends SelectionAdapter {
  final DocsViewBase base;

  public ViewSwitchListener(DocsViewBase base) {
    this.base = base;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The reload runs before the new kind is read and shown.
    base.reload();
    final ActiveViewKind viewType = base.getViewTypeFromCombo();
    base.onViewTypeSelected(viewType);
    switch (viewType) {
      case TREE: {
        base.showTreeView(true);
        break;
      }
      case TABLE: {
        base.showTableView(true);
        break;
      }
      case JSON: {
        base.showJsonView(true);
        break;
      }
    }
  }
}
