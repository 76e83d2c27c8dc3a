/*
 * On selection, when the panel has a bookmark tree, fetches the content of the tree's first node
 * and shows it in the tree on the UI thread. If any nodes were expanded, expansion is then
 * restored from the root bookmark.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.QueryNode;
import t3.utils.widgets.WidgetUtils;

class RefreshSelectionListener extends SelectionAdapter {

  final BookmarkTab panel;

  RefreshSelectionListener(BookmarkTab panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (panel.bookmarkTree != null) {
      // Read before the fetch starts, so it reflects the tree at click time.
      boolean hasExpanded = panel.bookmarkTree.hasExpandedNodes();
      if (!panel.bookmarkTree.getNodes().isEmpty()) {
        // The cast requires the first node to be a QueryNode.
        QueryNode defNode = (QueryNode) panel.bookmarkTree.getNodes().get(0);
        defNode.fetchContent().thenApply(
            fst -> {
              WidgetUtils.asyncExec(() -> panel.bookmarkTree.showBookmark(fst));
              return fst;
            });
      }
      if (hasExpanded) {
        panel.bookmarkTree.restoreExpansion(panel.bookmarkTree.getContentProvider().getRootBookmark());
      }
    }
  }

}
