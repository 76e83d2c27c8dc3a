package t3.compare2;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/**
 * Redraws the connector lines between the two trees when a tree item expands or collapses, once
 * the tree has laid out its items again.
 */
class MessageType implements ITreeViewerListener {

  final ComparisonTab view;

  MessageType(ComparisonTab view) {
    this.view = view;
  }

  @Override
  public void treeCollapsed(TreeExpansionEvent event) {
    redraw();
  }

  @Override
  public void treeExpanded(TreeExpansionEvent event) {
    redraw();
  }

  private void redraw() {
    view.getDisplay().asyncExec(() -> {
      if (!view.canvas.isDisposed()) {
        view.canvas.redraw();
      }
    });
  }

}
