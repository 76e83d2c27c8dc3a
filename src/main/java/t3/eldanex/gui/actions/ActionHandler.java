package t3.eldanex.gui.actions;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.sharing.BookmarkableItem;
import app.sharing.LocalNode;
import app.sharing.MenuBuilder;
import app.sharing.QueryNode;
import app.utils.FeatureFlags;
import t3.eldanex.gui.bookmark.AllRolesListener;
import app.sharing.QueryKeys;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.gui.icons.IconFactory;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.queries.saved.dialogs.SaveTrigger;
import t3.utils.savedqueries.bookmarks.model.BookmarkEditResult;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.WidgetUtils;

/**
 * The query manager's tree of saved queries and folders, with a drop-down above it that narrows
 * the tree to one folder. It tells its tab which node is selected and which actions apply, opens
 * queries, and keeps the expanded folders between sessions.
 */
public class ActionHandler {

    private static final int NAME_WIDTH = 260;
    private static final int COLUMN_WIDTH = 140;

    final BookmarkTab tab;
    final Composite control;
    final Tree tree;
    final FolderTreeViewer treeViewer;
    final BookmarkTreeViewer2 bookmarkView;
    final ExpandedNodesState expansionTracker;
    final Combo folderDropdown;

    /** While set, the viewer skips refreshes, so a batch of changes repaints once. */
    boolean refreshSuspended;

    private final Consumer<MenuBuilder> onNodeSelected;
    private final Consumer<SelectionState> onStateChanged;
    private final TreeViewerColumn ownerColumn;

    /**
     * @param target the saved queries tab that takes opened queries through the callback, or
     *            null to open them in a tab chosen by the user
     */
    public ActionHandler(BookmarkTab tab, SplitPane splitter, Composite filterRow, Consumer<MenuBuilder> onNodeSelected,
            Consumer<SelectionState> onStateChanged, Object target, Consumer callback) {
        this.tab = tab;
        this.onNodeSelected = onNodeSelected;
        this.onStateChanged = onStateChanged;

        new Label(filterRow, SWT.NONE).setText("Folder:");
        folderDropdown = new Combo(filterRow, SWT.READ_ONLY);
        folderDropdown.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        folderDropdown.addSelectionListener(new FolderTreeOwner(this));

        control = new Composite(splitter, SWT.NONE);
        control.setLayout(new org.eclipse.swt.layout.FillLayout());
        tree = new Tree(control, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        tree.setHeaderVisible(true);
        treeViewer = new FolderTreeViewer(this, tree);
        bookmarkView = new BookmarkTreeViewer2(this, treeViewer, false, true);
        treeViewer.setContentProvider(bookmarkView);
        ColumnViewerToolTipSupport.enableFor(treeViewer);

        addColumn("Name", NAME_WIDTH, new BookmarkLabelProvider(this));
        addColumn("", 24, new BookmarkImageLabelProvider(this));
        addColumn("Last modified", COLUMN_WIDTH, new ItemNameLabelProvider(this));
        ownerColumn = addColumn("Modified by", COLUMN_WIDTH, new OwnerLabelProvider(this));

        bookmarkView.setFilters(SavedQueriesTab.BOOKMARK_MANAGER);
        expansionTracker = bookmarkView.filters;

        tree.addSelectionListener(new QueryDefaultSelectListener(this, target, callback));
        tree.addListener(SWT.Selection, e -> fireSelection());
        tree.addMouseListener(new DoubleClickHandler(this));
        treeViewer.setInput(bookmarkView.getRootNodes());
        bookmarkView.loadFuture().thenRun(() -> WidgetUtils.asyncExecIfNotDisposed(tree, this::onElementsUpdated));
        showOwnerColumn(FeatureFlags.TEAM_SHARING.isEnabled());
    }

    private TreeViewerColumn addColumn(String title, int width, org.eclipse.jface.viewers.CellLabelProvider provider) {
        TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(provider);
        return column;
    }

    public Shell getShell() {
        return control.getShell();
    }

    /** Disposes the tree and the filter drop-down. */
    public void close() {
        if (!WidgetUtils.isNullOrDisposed(folderDropdown)) {
            folderDropdown.dispose();
        }
        if (!WidgetUtils.isNullOrDisposed(control)) {
            control.dispose();
        }
    }

    /** Shared folders and the "Modified by" column are shown only while team sharing is on. */
    public void setSharingEnabled(boolean enabled) {
        showOwnerColumn(enabled);
        reload();
    }

    private void showOwnerColumn(boolean visible) {
        ownerColumn.getColumn().setWidth(visible ? COLUMN_WIDTH : 0);
        ownerColumn.getColumn().setResizable(visible);
    }

    /** Reads the saved queries again and repaints the tree once. */
    public void reload() {
        refreshSuspended = true;
        try {
            bookmarkView.reload();
        } finally {
            refreshSuspended = false;
        }
        treeViewer.refresh();
        onElementsUpdated();
    }

    public BookmarkTreeContentProvider getContentProvider() {
        return bookmarkView;
    }

    public BookmarkSelectionSet getSelectionSet() {
        return bookmarkView;
    }

    /** The selected nodes in tree order. */
    public List getNodes() {
        return Arrays.stream(tree.getSelection()).map(TreeItem::getData).filter(MenuBuilder.class::isInstance).toList();
    }

    /** The first selected node, or null. */
    public MenuBuilder getSelection() {
        List nodes = getNodes();
        return nodes.isEmpty() ? null : (MenuBuilder) nodes.get(0);
    }

    /** The selected saved queries, without folders. */
    public List getSelectedBookmarks() {
        return ((List<Object>) getNodes()).stream()
                .filter(QueryNode.class::isInstance)
                .filter(n -> !((QueryNode) n).isEditable())
                .toList();
    }

    /** The stored saved queries and folders of the selected nodes. */
    public List<OpenTarget> getSelectedTargets() {
        return ((List<Object>) getNodes()).stream()
                .map(node -> BookmarkManager.findResourceById(((QueryKeys) node).getResourceId()))
                .filter(Objects::nonNull)
                .toList();
    }

    public boolean hasSelection() {
        return tree.getSelectionCount() > 0;
    }

    public boolean hasExpandedNodes() {
        return treeViewer.getExpandedElements().length > 0;
    }

    public void selectItem(MenuBuilder node) {
        treeViewer.setSelection(new StructuredSelection(node), true);
        fireSelection();
    }

    /** Expands the node's folders and selects it. */
    public void reveal(MenuBuilder node) {
        treeViewer.reveal(node);
        selectItem(node);
    }

    /** Selects the node of the folder with the given id, once it is shown. */
    public void selectById(UUID id) {
        MenuBuilder node = BookmarkManager.findTreeItem(id, tree);
        if (node != null) {
            reveal(node);
        }
    }

    /**
     * Opens the "Add new query" dialog for the folder of the node.
     *
     * @return true when a query was saved
     */
    public boolean addBookmark(MenuBuilder node) {
        AllRolesListener folder = folderOf(node);
        AddNewQueryDialog dialog = new AddNewQueryDialog(getShell(),
                folder == null ? null : BookmarkManager.findFolderAnywhere(folder.getId()));
        if (dialog.open() != org.eclipse.jface.window.Window.OK || dialog.getResult() == null) {
            return false;
        }
        reload();
        selectById(dialog.getResult().getParentId());
        return true;
    }

    /** The folder that the node is or lies in; null when it has none. */
    private static AllRolesListener folderOf(MenuBuilder node) {
        if (node instanceof BookmarkableItem item) {
            return BookmarkManager.folderOf(item);
        }
        if (node instanceof QueryNode query && query.getResource() != null) {
            String id = query.isEditable() ? query.getResource().getMetadata().getId() : query.getResource().getMetadata().getParentId();
            return id == null ? null : (AllRolesListener) BookmarkManager.localManager.findResource(UUID.fromString(id));
        }
        return null;
    }

    /**
     * Quick edit: shows the saved query in the save dialog, where its name and folder can be
     * changed.
     */
    public CompletableFuture<BookmarkEditResult> getBookmarkInfo(QueryNode node) {
        CompletableFuture<OpenTarget> loaded = (CompletableFuture<OpenTarget>) node.fetchContent();
        return loaded.thenCompose(target -> {
            CompletableFuture<BookmarkEditResult> edited = new CompletableFuture<>();
            WidgetUtils.asyncExecFor(control, () -> {
                boolean saved = SaveQueryDialog.showSaveQuery(getShell(), target, true, SaveTrigger.QUERIES_QUICK_EDIT_BUTTON,
                        SavedQueriesTab.BOOKMARK_MANAGER, (t, f) -> {});
                if (saved) {
                    reload();
                }
                edited.complete(saved ? BookmarkEditResult.BOOKMARK_SAVED : BookmarkEditResult.BOOKMARK_NOT_SAVED);
            });
            return edited;
        });
    }

    /** Opens a loaded saved query in a tab that the user picks. */
    public void showBookmark(Object bookmark) {
        if (bookmark instanceof OpenTarget target) {
            new OpenTargetDialog(getShell(), target).open();
        }
    }

    /** Opens the selected saved query; a selected folder is expanded or collapsed instead. */
    public void openSelection() {
        MenuBuilder node = getSelection();
        if (node == null) {
            return;
        }
        if (node.isEditable()) {
            treeViewer.setExpandedState(node, !treeViewer.getExpandedState(node));
        } else if (node instanceof QueryNode query) {
            ((CompletableFuture<OpenTarget>) query.fetchContent())
                    .thenAccept(target -> WidgetUtils.asyncExecFor(control, () -> showBookmark(target)));
        }
    }

    /** A double click on a folder opens or closes it; queries open through the default selection. */
    public void handleDoubleClick() {
        MenuBuilder node = getSelection();
        if (node != null && node.isEditable()) {
            treeViewer.setExpandedState(node, !treeViewer.getExpandedState(node));
        }
    }

    /** Expands the root again and the folders that were expanded before. */
    public void restoreExpansion(LocalNode root) {
        if (root != null) {
            treeViewer.setExpandedState(root, true);
        }
        bookmarkView.reloadView();
    }

    public Image getImageFor(MenuBuilder node) {
        return IconFactory.getImage(node.getIcon());
    }

    /**
     * Whether the filter for the folder shows the element: the folder's content and the
     * folders above it are shown.
     */
    public boolean shouldShow(MenuBuilder folder, MenuBuilder element) {
        for (MenuBuilder n = element; n != null; n = n.getParent()) {
            if (Objects.equals(n, folder)) {
                return true;
            }
        }
        for (MenuBuilder n = folder; n != null; n = n.getParent()) {
            if (Objects.equals(n, element)) {
                return true;
            }
        }
        return false;
    }

    /** After the top-level nodes changed: refills the folder filter and restores the expansion. */
    public void onElementsUpdated() {
        if (WidgetUtils.isNullOrDisposed(folderDropdown)) {
            return;
        }
        int selected = Math.max(0, folderDropdown.getSelectionIndex());
        folderDropdown.removeAll();
        folderDropdown.add("All folders");
        for (Object folder : bookmarkView.getFolders()) {
            folderDropdown.add(((MenuBuilder) folder).getName());
        }
        folderDropdown.select(selected < folderDropdown.getItemCount() ? selected : 0);
        bookmarkView.reloadView();
        fireSelection();
    }

    public void fireSelection() {
        if (tree.isDisposed()) {
            return;
        }
        onNodeSelected.accept(getSelection());
        onStateChanged.accept(new SelectionState(this, true));
    }
}
