package t3.utils.docsview;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import app.utils.document.DocumentNode;

/**
 * Tells the view which node is selected in its table view, while that view is the one shown.
 */
class TableSelectionHandler implements ISelectionChangedListener {
  final DocsViewBase view;

  TableSelectionHandler(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void selectionChanged(SelectionChangedEvent event) {
    if (view.isTableViewActive() && event.getStructuredSelection().getFirstElement() instanceof DocumentNode node) {
      view.onDocumentSelected(node);
    }
  }
}
