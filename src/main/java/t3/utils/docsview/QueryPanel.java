package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.DocumentNode;

/**
 * Collapses the selected node of the tree view (the "Collapse" menu entry).
 */
class QueryPanel extends SelectionAdapter {
  final DocsViewBase view;

  QueryPanel(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    DocumentNode node = view.viewContainer.getSelectedNode();
    if (node != null) {
      view.viewContainer.getTreeView().onNodeCollapsed(node, true);
    }
  }
}
