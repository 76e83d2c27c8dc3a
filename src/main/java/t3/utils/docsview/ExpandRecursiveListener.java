package t3.utils.docsview;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.DocumentNode;

/**
 * Expands the selected node of the tree and everything below it (the "Expand Recursively" entry).
 */
class ExpandRecursiveListener extends SelectionAdapter {
  final DocsViewBase view;

  ExpandRecursiveListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    DocumentNode node = view.viewContainer.getSelectedNode();
    if (node != null && view.isTreeViewActive()) {
      view.viewContainer.getTreeView().getTreeViewer().expandToLevel(node, AbstractTreeViewer.ALL_LEVELS);
    }
  }
}
