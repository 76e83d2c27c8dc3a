package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.DocumentNode;

/**
 * Expands the selected node of the tree by one level (the "Expand" entry).
 */
class ExpandListener extends SelectionAdapter {
  final DocsViewBase view;

  ExpandListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    DocumentNode node = view.viewContainer.getSelectedNode();
    if (node != null && view.isTreeViewActive()) {
      view.viewContainer.getTreeView().getTreeViewer().expandToLevel(node, 1);
    }
  }
}
