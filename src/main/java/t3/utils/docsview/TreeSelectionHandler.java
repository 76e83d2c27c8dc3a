package t3.utils.docsview;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import app.utils.document.DocumentNode;

/**
 * Tells the view which node is selected in its tree view, while that view is the one shown.
 */
class TreeSelectionHandler implements ISelectionChangedListener {
  final DocsViewBase view;

  TreeSelectionHandler(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void selectionChanged(SelectionChangedEvent event) {
    if (view.isTreeViewActive() && event.getStructuredSelection().getFirstElement() instanceof DocumentNode node) {
      view.onDocumentSelected(node);
    }
  }
}
