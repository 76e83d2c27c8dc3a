/*
 * Supplies a JFace TreeViewer with bookmark nodes. Top-level elements are narrowed to bookmarkable
 * items, optionally enabled ones only. Children are narrowed to query nodes that suit the current
 * tab kind. Expansion tracking goes to an ExpandedNodesState created by setFilters. Until
 * setFilters is called, the expansion and item-change methods do nothing. After each tree refresh,
 * onRefresh runs through the tree widget to apply the saved expansion again.
 */
package t3.eldanex.gui.actions;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;

import eldanex.gui.TabOpener;
import t3.eldanex.gui.aggregation.AggregationHistoryItem;
import t3.eldanex.gui.editor.ServerTarget;
import t3.eldanex.gui.sqltab.SqlBookmark;
import t3.items.ItemKind;
import app.sharing.invite.ResourceAdapter;
import app.sharing.BookmarkableItem;
import app.sharing.LocalNode;
import app.sharing.MenuBuilder;
import app.sharing.OwnerPanel;
import app.sharing.QueryNode;
import t3.utils.collectionview.CollectionTarget;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.widgets.WidgetUtils;

public class BookmarkTreeContentProvider extends OwnerPanel
    implements ITreeContentProvider {

  /**
   * When true, getElements drops items reporting isDisabled.
   */
  private final boolean onlyEnabled;

  /**
   * When true, isVisible hides every node that is not a folder.
   */
  private final boolean onlyExisting;

  /**
   * Compared against SavedQueriesTab constants in isVisible. A null or unmatched value lets nodes
   * of every feature type through.
   */
  private Object tabKind;

  /**
   * Null until setFilters runs. Each method that checks it becomes a no-op while it is null.
   */
  ExpandedNodesState filters;

  /** Every node handed to the viewer as a child. */
  private final Set<Object> knownNodes = new HashSet<>();

  public BookmarkTreeContentProvider(TreeViewer viewer, boolean onlyExisting,
      boolean onlyEnabled) {
    super(TabOpener.getCurrent(), viewer, ItemKind.BOOKMARK);
    this.onlyExisting = onlyExisting;
    this.onlyEnabled = onlyEnabled;
  }

  public void setFilters(SavedQueriesTab... tabs) {
    // Replaces any earlier state. It is built from the root node list as it stands at this call.
    this.filters = new BookmarkExpandedNodesState(this, viewer, getRootNodes(), tabs);
  }

  public void setTabKind(Object tabKind) {
    this.tabKind = tabKind;
  }

  @Override
  public Object[] getElements(Object inputElement) {
    // Anything that is not a BookmarkableItem is dropped. With onlyEnabled false, disabled items
    // are kept.
    return Arrays.stream(super.getElements(inputElement))
        .filter(BookmarkableItem.class::isInstance)
        .map(BookmarkableItem.class::cast)
        .filter(item -> !onlyEnabled || !item.isDisabled())
        .toArray();
  }

  @Override
  public Object[] getChildren(Object inputElement) {
    Object[] children = filterAccessible(super.getChildren(inputElement));
    // Entries are only added here, so the set grows with every getChildren call.
    knownNodes.addAll(Arrays.stream(children).toList());
    return children;
  }

  public LocalNode getRootBookmark() {
    return localNode;
  }

  /**
   * Non-QueryNode children are discarded before the visibility test.
   */
  private Object[] filterAccessible(Object[] sourchildren) {
    return Arrays.stream(sourchildren)
        .filter(QueryNode.class::isInstance)
        .map(QueryNode.class::cast)
        .filter(this::isVisible)
        .toArray();
  }

  public void reloadView() {
    if (filters != null) {
      filters.restoreExpanded(viewer);
    }
  }

  public void onItemAdded(MenuBuilder changedItem) {
    if (filters != null) {
      filters.itemAdded(changedItem);
    }
  }

  public void onItemRemoved(MenuBuilder changedItem) {
    if (filters != null) {
      filters.removeNode(changedItem);
    }
  }

  public void applyExpansion() {
    if (filters != null) {
      filters.captureExpanded(viewer);
    }
  }

  public void onItemChanged(MenuBuilder item) {
    if (filters != null) {
      filters.setExpansion(item, false);
    }
  }

  /** Shows the given top-level nodes in place of the current ones. */
  public void updateElements(List elements) {
    populate(elements, viewer);
  }

  /** Replaces the top-level nodes with the given ones and shows them in the viewer. */
  protected void populate(List elements, TreeViewer viewer) {
    List roots = getRootNodes();
    // The clear and addAll happen under the list's lock, so other code synchronizing on the same
    // list never sees it half filled. The viewer is refreshed only afterwards.
    synchronized (roots) {
      roots.clear();
      roots.addAll(elements);
    }
    viewer.refresh();
  }

  @Override
  protected void refreshTree() {
    super.refreshTree();
    // The parent refresh runs first. onRefresh is then handed to WidgetUtils.run with the tree
    // widget, so the expansion is reapplied after the rebuild.
    WidgetUtils.run(viewer.getTree(), this::onRefresh);
  }

  /** Runs on the UI thread after each refresh of the tree: the saved expansion is applied again. */
  protected void onRefresh() {
    reloadView();
  }

  @Override
  public void setExpanded(Collection nodes) {
    // After the viewer's expansion is set, applyExpansion records it into filters.
    this.viewer.setExpandedElements(nodes.toArray());
    applyExpansion();
  }

  // A node is shown only when its feature type matches the current tab kind.
  private boolean isVisible(QueryNode node) {
    final ResourceAdapter adapter = node.getResource();
    // A node without a resource is never shown.
    if (adapter == null) {
      return false;
    }
    // Folders are always shown, whatever onlyExisting or the tab kind is.
    if (adapter.getTarget().isFolder()) {
      return true;
    }
    // Only non-folders reach this point, so onlyExisting hides all of them.
    if (!adapter.getTarget().isFolder() && onlyExisting) {
      return false;
    }
    final ItemKind dsFeatureType =
        adapter.getTarget().getFeatureKind();
    // Example: with tabKind COLLECTION_TAB, a node whose feature kind equals ServerTarget's rather
    // than CollectionTarget's is hidden.
    if (Objects.equals(SavedQueriesTab.COLLECTION_TAB, tabKind) ||
        Objects.equals(SavedQueriesTab.EXPORT_QUERY_TAB, tabKind)) {

      return CollectionTarget.getFeatureType().equals(dsFeatureType);
    }
    if (Objects.equals(SavedQueriesTab.INTELLI_SHELL, tabKind)) {

      return ServerTarget.getFeatureType().equals(dsFeatureType);
    }
    if (Objects.equals(SavedQueriesTab.AGGREGATION_EDITOR, tabKind) ||
        Objects.equals(SavedQueriesTab.EXPORT_AGGREGATION_TAB, tabKind)) {

      return AggregationHistoryItem.getFeatureType().equals(dsFeatureType);
    }

    if (Objects.equals(SavedQueriesTab.SQL_TAB, tabKind)) {

      return SqlBookmark.getFeatureType().equals(dsFeatureType);
    }
    // A null or unrecognised tab kind leaves the node visible.
    return true;
  }

  @Override
  public void runPendingTasks() {
    // Each pending task runs in the list's iteration order on the calling thread.
    pendingTasks.forEach((Consumer<Runnable>) Runnable::run);
  }
}
