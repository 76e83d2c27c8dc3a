package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import eldanex.gui.CollectionTab2;

/**
 * Shows or hides the visual query builder of the collection tab that holds the view (the
 * "Visual Query Builder" menu entry).
 */
class VisualQueryBuilderListener extends SelectionAdapter {
  final DocsViewBase view;

  VisualQueryBuilderListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    for (Composite c = view.getParent(); c != null; c = c.getParent()) {
      if (c instanceof CollectionTab2 tab) {
        tab.toggleVisualQueryBuilder();
        return;
      }
    }
  }
}
