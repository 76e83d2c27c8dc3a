/*
 * Keeps a tree's saved expansion in step with shared-data changes reported by the bookmark content
 * provider. initialize registers the nodeExpander listener on the provider and unregisters it when
 * the tree is disposed. Each onSharedChanged call applies the change. Once isSharedOnly holds, the
 * shared expansion is restored on the viewer's thread, and the next call clears pending work and
 * unregisters the listener.
 */
package t3.eldanex.gui.actions;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.pmw.tinylog.Logger;

import app.sharing.DataSourceNode;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.state.StatefulView;
import t3.utils.widgets.WidgetUtils;

class BookmarkExpandedNodesState extends ExpandedNodesState {


  final BookmarkTreeContentProvider contentProvider;

  BookmarkExpandedNodesState(final BookmarkTreeContentProvider contentProvider, TreeViewer viewer, List rootItems, SavedQueriesTab... filters) {
    this.contentProvider = contentProvider;
    super(viewer, rootItems, filters);
  }

  @Override
  public void onSharedChanged(DataSourceNode changed, String removedNavID) {
    // A call with neither a changed node nor a removed ID has nothing to apply.
    if (changed == null && removedNavID == null) {
      return;
    }
    // No change is applied while StatefulView reports a current view.
    if (StatefulView.currentView() != null) {
      return;
    }
    if (this.isSharedOnly()) {
      clearPending();
      contentProvider.removeListener(this.nodeExpander);
      Logger.debug("Removed listener to load expand node cache, loaded successfully.");
    } else {
      applyShared(changed, removedNavID);
      if (this.isSharedOnly()) {
        WidgetUtils.asyncExecIfNotDisposed(this.contentProvider.viewer, () -> {
          // Redraw is off while restoreShared expands nodes, so the tree repaints once rather than
          // per node.
          this.contentProvider.viewer.getTree().setRedraw(false);
          this.restoreShared(contentProvider.viewer);
          this.contentProvider.viewer.getTree().setRedraw(true);
        });
    } 
    }
  }

  @Override
  public void initialize() {
    this.contentProvider.addListener(this.nodeExpander);
    // Removing the listener on dispose keeps the provider from expanding nodes in a dead tree.
    this.contentProvider.viewer.getTree().addDisposeListener((e) -> this.contentProvider.removeListener(this.nodeExpander));
  }
}
