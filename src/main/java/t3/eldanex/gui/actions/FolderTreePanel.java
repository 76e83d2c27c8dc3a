/*
 * Builds a search bar above a one-column tree of folders and queries, fed by a
 * BookmarkTreeContentProvider that is filtered by the given SavedQueriesTab and by the search bar.
 * An expansion-state object records which nodes the user opened, so they can be reopened after
 * searches and reveals. Selection changes go to registered Consumer listeners, double-clicks
 * toggle folders and F2 edits names. As a FindTarget it counts name matches across all nodes and
 * expands everything while a search is active, then restores the saved expansion when the search
 * ends.
 */
package t3.eldanex.gui.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Stack;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import eldanex.gui.TabOpener;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.eldanex.gui.bookmark.QueryItem;
import app.sharing.MenuBuilder;
import app.sharing.QueryNode;
import app.utils.gui.FindReplaceBar;
import app.utils.gui.FindTarget;
import app.utils.gui.SelectionEditorActivationStrategy;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.history.gui.ReadOnlySupport;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Tree viewer panel that displays folders and queries and lets the user search them.
 */
public class FolderTreePanel implements FindTarget {
  final TreeViewer viewer;
  final Tree tree;
  ColumnViewerEditorActivationStrategy editorActivation;
  private SavedQueriesTab filter;
  private final BookmarkTreeContentProvider contentProvider;

  public FolderTreePanel(final Composite parent, final SavedQueriesTab filter) {
    this.filter = filter;

    searchBar = new FindReplaceBar(parent, SWT.NONE, this, false, false, false, true);
    searchBar.setMargins(0, 0, 5, 5);

    final var docsHolder = new Composite(parent, SWT.NONE);
       docsHolder.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
    // TreeColumnLayout sizes columns of the tree inside the composite it lays out, which is why
    // the tree gets its own holder composite.
    columnLayout = new TreeColumnLayout();
        docsHolder.setLayout(columnLayout);
    tree = (Tree) WidgetFactory.TREE.create(docsHolder);
        tree.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    viewer = new BookmarkTreeViewer(this, tree);
        // Level 2 opens the roots and their direct children when the input is set.
        viewer.setAutoExpandLevel(2);
    contentProvider = new BookmarkTreeContentProvider(viewer, false,true);
    contentProvider.setTabKind(filter);
    // The search bar also acts as a filter inside the content provider.
    contentProvider.setFindReplaceFilter(searchBar);

    initNameColumn();
    // nameColumn is only set by initNameColumn, so that call must come first.
    nameColumn.setEditingSupport(new NameEditingSupport(this, this.viewer));
    editorActivation = new SelectionEditorActivationStrategy(viewer, SWT.F2);
    TreeViewerEditor.create(viewer, null, editorActivation, 40);

    viewer.setContentProvider(contentProvider);
    // The provider's root list is the input, and the same list seeds the expansion state below.
    viewer.setInput(contentProvider.getRootNodes());
    viewer.addSelectionChangedListener(e -> onSelectionChanged());

    searchBar.updateState(true, false);
        docsHolder.pack();
    // The expansion state must exist before the double-click listener and revealQuery use it;
    // previously saved nodes are reopened at once.
    this.expandState = new BookmarkFilteredTreeViewer(this, viewer, contentProvider.getRootNodes(), SavedQueriesTab.SAVE_QUERY, filter);
    this.expandState.restoreExpanded(viewer);
    viewer.addDoubleClickListener(e -> {
      IStructuredSelection selection = (IStructuredSelection) e.getSelection();
      if (selection != null && !selection.isEmpty()) {
        MenuBuilder menuBuilder = (MenuBuilder) selection.getFirstElement();
        runWithoutRedraw(() -> {
          // Leaves are ignored; an open folder collapses all levels and is marked closed, a closed
          // one opens one level and is recorded, all without repainting in between.
          if (((ITreeContentProvider) viewer.getContentProvider()).hasChildren(menuBuilder)) {
            if (viewer.getExpandedState(menuBuilder)) {
              viewer.collapseToLevel(menuBuilder, AbstractTreeViewer.ALL_LEVELS);
              this.expandState.setExpansion(menuBuilder, false);
            } else {
              viewer.expandToLevel(menuBuilder, 1);
              this.expandState.addNode(menuBuilder);
            }
          }
        });
      }
    });
  }

  /**
   * Checks in order: blank name, trimmed length over 125, then a same-named resource under the
   * item's parent with another ID. Renaming folder A to its own name finds A itself, the IDs
   * match, and the check passes.
   */
  private boolean validateFolderName(String folderName, OpenTarget parentSharedItem){
    OpenTarget existingFolder = BookmarkManager.localManager.findResourceByName(folderName, parentSharedItem.getParentId());
    if (folderName.trim().isEmpty()) {
      Dialogs.showWarning(TabOpener.getCurrent().getShell(),
              "Empty folder name", "Empty folder name is provided. Please enter a valid folder name.");
      return false;
    }
    if (folderName.trim().length() > 125) {
      Dialogs.showWarning(TabOpener.getCurrent().getShell(),
              "Folder name is too long", ReadOnlySupport.nameLengthMessage("folder"));
      return false;
    }
    if(existingFolder!=null && !Objects.equals(existingFolder.getId(), parentSharedItem.getId())){
      Dialogs.showWarning(TabOpener.getCurrent().getShell(),
              "Folder name exists", "A folder with the same name already exists. Please enter another name.");
      return false;
    }
    return true;
  }

  private void onSelectionChanged() {
    // An empty selection yields null, so listeners are told with null when the selection clears.
    MenuBuilder currentSelection = (MenuBuilder) viewer.getStructuredSelection().getFirstElement();
    notifyChangeListeners(currentSelection);
  }

  /**
   * The list is untyped; removal goes by equals, so the same Consumer instance that was added must
   * be passed.
   */
  private final List changeListeners = new ArrayList();

  public void addChangeListener(Consumer<MenuBuilder> listener) {
    changeListeners.add(listener);
  }

  public void removeChangeListener(Consumer listener) {
    changeListeners.remove(listener);
  }

  private void notifyChangeListeners(MenuBuilder menuBuilder) {
    changeListeners.forEach(listener -> ((Consumer) listener).accept(menuBuilder));
  }
  TreeViewerColumn nameColumn;
  private final TreeColumnLayout columnLayout;
  private void initNameColumn() {
    nameColumn = new TreeViewerColumn(viewer, SWT.NONE);
    // Weight 1 on the only column gives it the full width of the tree.
    columnLayout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(1));
      nameColumn.setLabelProvider(new ItemLabelProvider(this));
  }

  public boolean revealQuery(QueryItem queryItem, boolean startEditing) {
    // Returns false only for a missing tree or item; true otherwise, even when the node is not
    // found.
    if(tree == null || queryItem == null) {
      return false;
    }
    // The roots are built off the UI thread, and a tree shown before they were there is empty:
    // the query is revealed once they are built and shown.
    if (tree.getItemCount() == 0) {
      // After loading, the tree is refreshed on the UI thread and the reveal retried only if items
      // then exist, so an empty result does not loop.
      contentProvider.loadFuture().thenRun(() -> WidgetUtils.asyncExecIfNotDisposed(tree, () -> {
        viewer.refresh();
        if (tree.getItemCount() != 0) {
          revealQuery(queryItem, startEditing);
        }
      }));
      return true;
    }
    // Make sure that nodes are expanded to show the query item. Top-down.
    expandState.restoreExpanded(viewer);
    MenuBuilder parentNode = BookmarkManager.findTreeItem(queryItem.getParentId(), tree);
    if(parentNode != null && !this.viewer.getExpandedState(parentNode)){
      // The parent is opened and recorded so later expansion restores keep the item visible.
      viewer.setExpandedState(parentNode, true);
      expandState.addNode(parentNode);
    }

    MenuBuilder menuBuilder = BookmarkManager.findTreeItem(queryItem.getId(), tree);
    if(menuBuilder != null) {
      viewer.setExpandedState(menuBuilder, true);
      expandState.addNode(menuBuilder);
      // The second argument scrolls the tree so the selected node is shown.
      viewer.setSelection(new StructuredSelection(menuBuilder), true);
      if(!viewer.isCellEditorActive() && startEditing) {
        // Editing is queued for a later UI event and skipped if a cell editor is already open.
        WidgetUtils.asyncExec(() -> viewer.editElement(menuBuilder, 0));
      }
    }
    return true;
  }

  public void refresh() {
    if (viewer != null) viewer.refresh();
  }

  /** Reveals and selects the folder; with startEditing its name is opened for editing. */
  public boolean selectFolder(OpenTarget folder, boolean startEditing) {
    // The folder is wrapped in a QueryItem that supplies just its ID and parent ID, which is all
    // revealQuery reads.
    return revealQuery(new QueryItem() {
      @Override
      public UUID getId() {
        return folder.getId();
      }

      @Override
      public UUID getParentId() {
        return folder.getParentId();
      }
    }, startEditing);
  }

  public MenuBuilder getSingleSelection() {
    if (tree == null) {
      return null;
    }
    MenuBuilder node = null;
    TreeItem[] itemPath = tree.getSelection();
    // A node is returned only when exactly one item is selected and its data is a MenuBuilder;
    // otherwise null.
    if (Arrays.stream(itemPath).count() == 1) {
      for (TreeItem treeitem : itemPath) {
        if (treeitem.getData() instanceof MenuBuilder) {
          node = (MenuBuilder) treeitem.getData();
        }
      }
    }
    return node;
  }

  @Override
  public void updateSearchState(boolean clearSearch, boolean updateSearchText) {
    this.searchBar.updateState(clearSearch, updateSearchText);
    this.searchBar.refreshControls();
  }

  @Override
  public int search(String searchText, boolean aRegex, boolean aMatchCase) {
    // Without aRegex both texts are lowercased, so "rep" matches "Monthly Report"; with aRegex the
    // text is compared as-is with contains, and aMatchCase is not read.
    String searchString = aRegex ? searchText : searchText.toLowerCase();
    Stack<MenuBuilder> stack= new Stack<> ();
    // Depth-first walk over every node using a stack, starting from all roots.
    stack.addAll(this.contentProvider.getRootNodes());
    List<QueryNode> searchResults = new ArrayList<> ();
    while(!stack.isEmpty()) {
      MenuBuilder currentFolder = stack.pop();
      String name = aRegex ? currentFolder.getName() : currentFolder.getName().toLowerCase();
      if(name.contains(searchString)) {
        // Only QueryNode matches are counted; folders are still walked so their children can
        // match.
        if(currentFolder instanceof QueryNode) {
          searchResults.add((QueryNode) currentFolder);
        }
      }

      if(!currentFolder.getChildren().isEmpty()) {
        stack.addAll(currentFolder.getChildren());
      }

    }
    // The selection is cleared and expansion updated for the new search state; the return value is
    // the number of matching queries.
    this.viewer.setSelection(StructuredSelection.EMPTY);
    refreshExpansion();
    return searchResults.size();
  }

  private void runWithoutRedraw(Runnable createOperation)
  {
    tree.setRedraw(false);
    // finally turns redraw back on even if the operation throws.
    try {
      createOperation.run();
    } finally {
      tree.setRedraw(true);
    }
  }


  @Override
  public void changeNavigation() {
    // Any navigation change clears an active search.
    if(searchBar.isSearchActive()) {
      searchBar.clearSearch();
    }
  }

  @Override
  public boolean isOperationSupported(int op) {
    return  true;
  }

  @Override
  public void clearHighlights() {
  }

  @Override
  public boolean canReplace() {
    return false;
  }

  @Override
  public void replace() {

  }

  @Override
  public void replaceAll() {

  }

  @Override
  public boolean isSearchActive() {
    return this.searchBar.isSearchActive();
  }

  @Override
  public String getSelectedText() {
    return "";
  }

  @Override
  public void fillContextMenu(Menu contextMenu) {
  }

  final ExpandedNodesState expandState;
  /**
   * True while the expand-all view of a search is shown, so the saved expansion is restored
   * exactly once when the search ends.
   */
  private boolean expandApplied = false;

  @Override
  public void refreshView(boolean shouldKeepState) {
    viewer.refresh();
    // With shouldKeepState false, expansion is also reset to suit the current search state.
    if (!shouldKeepState) {
      refreshExpansion();
    }
  }

  @Override
  public boolean hasSearchFocus() { return this.searchBar.hasFocus();
  }

  @Override
  public boolean isDisposed() {
    return this.viewer.getTree().isDisposed();
  }

  private void refreshExpansion() {
    // Example: a search starts, the tree is expanded fully and the flag set; the search is
    // cleared, the saved nodes are reopened and the flag reset; later calls without a search
    // change nothing.
    if(this.isSearchActive()) {
      if(!expandApplied) {
        expandApplied=true;
      }
      this.viewer.expandAll();
    }
    else if(expandApplied) {
      runWithoutRedraw(() -> this.expandState.restoreExpanded(viewer));
      expandApplied=false;
    }

  }

  private Object[] cachedSelection = null;

  private final FindReplaceBar searchBar;
}
