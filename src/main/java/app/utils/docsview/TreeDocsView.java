package app.utils.docsview;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.utils.DocsViewContext;
import app.utils.Platform;
import app.utils.document.Collection2;
import app.utils.document.DocumentList;
import app.utils.document.DocumentNode;
import app.utils.gui.FindReplaceBar;
import app.utils.gui.FindTarget;
import t3.utils.docsview.DocsViewBase;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Tree view of a result's documents, each expandable down to its fields; expansions are reported
 * to the session and remembered so that the saved tree state can be refreshed.
 */
public class TreeDocsView extends Composite implements FindTarget {

    /** Whether expansions changed since the saved tree state was last refreshed. */
    static class ExpansionState {
        private boolean changed;

        boolean needsRefresh() {
            return changed;
        }
    }

    final DocsTreeViewer treeViewer;
    final ExpansionState state = new ExpansionState();
    /** The tree's expanded nodes as last refreshed, for the view's saved settings. */
    final DocsTreeViewState savedState = new DocsTreeViewState();

    // Windows only: reads the keyboard state, to expand or collapse a whole subtree with a modifier
    boolean useInputState;
    Method setInputStateMethod;
    Widget inputStateWidget;

    private final DocsSession session;
    private DocumentList document;
    private boolean active = true;
    private SortOrder sortOrder;
    private boolean showTypeColors = true;
    /** The tree widget, which the documents view colours. */
    public final Control control;
    private final FindReplaceBar findBar;
    // the nodes whose labels hold the searched text, in the order of the documents
    private final List<DocumentNode> matches = new ArrayList<>();

    public TreeDocsView(Composite parent, KeyBuilder settingsScope, DocsSession session, DocsViewContext context,
            boolean includeEditable, boolean allowSorting, boolean allowPagination) {
        super(parent, SWT.NONE);
        this.session = session;
        setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 0).build());
        findBar = new FindReplaceBar(this, SWT.NONE, this, false, true, true, false);
        Tree tree = new Tree(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        tree.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        control = tree;
        treeViewer = new DocsTreeViewer(this, tree, session);
        treeViewer.setContentProvider(new DocumentTreeContentProvider());
        treeViewer.setLabelProvider(new DocsLabelProvider(getDisplay(), JFaceResources.getDefaultFont(),
                JFaceResources.getBannerFont(), JFaceResources.getTextFont(), true, context) {
            @Override
            public String getText(Object element) {
                return element instanceof DocumentNode node ? context.formatLabel(node) : super.getText(element);
            }

            @Override
            public Color getForeground(Object element) {
                return showTypeColors ? super.getForeground(element) : null;
            }
        });
        treeViewer.addDoubleClickListener(new TreeDoubleClickListener(this));
        treeViewer.addSelectionChangedListener(e -> session.onSelectionChanged());
        if (Platform.isWindows()) {
            try {
                setInputStateMethod = Widget.class.getDeclaredMethod("setInputState", Event.class, int.class);
                setInputStateMethod.setAccessible(true);
                inputStateWidget = tree;
                useInputState = true;
            } catch (ReflectiveOperationException | RuntimeException e) {
                Logger.debug(e, "Subtree expansion with a modifier key is not available");
            }
        }
    }

    public Tree getTree() {
        return treeViewer.getTree();
    }

    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    public void setDocument(DocumentList document) {
        this.document = document;
        treeViewer.setInput(document);
        // an open search counts and selects the matches of the new documents
        if (findBar.isSearchActive()) {
            findBar.updateMatches();
        }
    }

    /** Adds a listener told of each change of the selected nodes. */
    public void addSelectionHandler(ISelectionChangedListener handler) {
        treeViewer.addSelectionChangedListener(handler);
    }

    public void setFocusListener(FocusListener focusListener) {
        getTree().addFocusListener(focusListener);
    }

    /** While inactive, expansions are not recorded for the saved tree state. */
    public void setTreeActive(boolean active) {
        this.active = active;
    }

    /** Runs the action after the current event, unless the view is disposed by then. */
    public void runDeferred(Runnable action) {
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                action.run();
            }
        });
    }

    public void onNodeExpanded(DocumentNode node) {
        state.changed |= active;
    }

    public void onNodeCollapsed(DocumentNode node, boolean allLevels) {
        if (allLevels) {
            treeViewer.collapseToLevel(node, AbstractTreeViewer.ALL_LEVELS);
        }
        state.changed |= active;
    }

    /** Shows the node's children, loading them into the tree. */
    public void loadChildren(DocumentNode node) {
        treeViewer.refresh(node);
        treeViewer.expandToLevel(node, 1);
        onNodeExpanded(node);
    }

    /** Records the tree's expanded nodes, by path, in the saved tree state. */
    public void refreshState() {
        savedState.getExpandedNodes().clear();
        for (Object element : treeViewer.getExpandedElements()) {
            if (element instanceof DocumentNode) {
                savedState.getExpandedNodes().put(((DocumentNode) element).getPath(), Boolean.TRUE);
            }
        }
        state.changed = false;
    }

    public void replaceDocument(Collection2 oldDoc, Collection2 newDoc) {
        boolean expanded = treeViewer.getExpandedState(oldDoc);
        treeViewer.refresh();
        if (expanded) {
            treeViewer.setExpandedState(newDoc, true);
        }
    }

    public void refresh() {
        treeViewer.refresh();
    }

    /**
     * Orders the fields of each object by name (Alphabetical) or as stored (any other order, or
     * null); documents and array elements keep their order.
     */
    public void setSortOrder(SortOrder order) {
        sortOrder = order;
        treeViewer.setComparator(order != SortOrder.Alphabetical ? null : new ViewerComparator() {
            @Override
            public int compare(Viewer viewer, Object a, Object b) {
                if (a instanceof Collection2 || b instanceof Collection2
                        || !(a instanceof DocumentNode) || !(b instanceof DocumentNode)
                        || ((DocumentNode) a).hasArrayParent()) {
                    return 0;
                }
                return ((DocumentNode) a).getName().compareToIgnoreCase(((DocumentNode) b).getName());
            }
        });
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    /** Whether values are drawn in the colours of their types; takes effect with refreshColors. */
    public void setShowTypeColors(boolean show) {
        showTypeColors = show;
    }

    public boolean isShowTypeColors() {
        return showTypeColors;
    }

    /** Draws the tree again with the current colour settings. */
    public void refreshColors() {
        treeViewer.refresh(true);
    }

    public void refreshDocument(Collection2 doc) {
        if (doc == null) {
            treeViewer.refresh();
        } else {
            treeViewer.refresh(doc);
        }
    }

    public void removeNode(DocumentNode node) {
        treeViewer.remove(node);
    }

    public void updateNode(DocumentNode node) {
        treeViewer.refresh(node);
    }

    public void revealNode(DocumentNode node) {
        treeViewer.reveal(node);
        treeViewer.setSelection(new StructuredSelection(node), true);
    }

    public void setSelectedNodes(DocumentNode node, List nodes) {
        treeViewer.setSelection(new StructuredSelection(nodes), false);
        treeViewer.reveal(node);
    }

    public DocumentNode getSelectedNode() {
        Object first = treeViewer.getStructuredSelection().getFirstElement();
        return first instanceof DocumentNode ? (DocumentNode) first : null;
    }

    public List getSelectedItems() {
        return new ArrayList(treeViewer.getStructuredSelection().toList());
    }

    /** The documents of the result. */
    public List getItems() {
        return document == null ? new ArrayList() : new ArrayList(document.getDocuments());
    }

    /** The top-level rows the tree shows now. */
    public List getVisibleItems() {
        return Arrays.stream(getTree().getItems()).map(TreeItem::getData).collect(Collectors.toList());
    }

    public int getItemCount() {
        return getTree().getItemCount();
    }

    public ResultsViewModel getViewModel() {
        return new ResultsViewModel(session);
    }

    /** Whether the tree shows the result it was last given. */
    public boolean isConsistent() {
        return treeViewer.getInput() == document;
    }

    @Override
    public String getSelectedText() {
        StringBuilder text = new StringBuilder();
        for (TreeItem item : getTree().getSelection()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(item.getText());
        }
        return text.toString();
    }

    @Override
    public void fillContextMenu(Menu contextMenu) {
        MenuItem expand = new MenuItem(contextMenu, SWT.PUSH);
        expand.setText("Expand All");
        expand.addSelectionListener(new ApplySelectionListener((DocsViewBase) session));
        MenuItem collapse = new MenuItem(contextMenu, SWT.PUSH);
        collapse.setText("Collapse All");
        collapse.addListener(SWT.Selection, e -> setExpandedState(false));
    }

    @Override
    public int search(String searchText, boolean caseSensitive, boolean forward) {
        matches.clear();
        ILabelProvider labels = (ILabelProvider) treeViewer.getLabelProvider();
        for (Object doc : getItems()) {
            for (Object node : ((DocumentNode) doc).getDescendants()) {
                String label = labels.getText(node);
                if (caseSensitive ? label.contains(searchText) : StringUtils.containsIgnoreCase(label, searchText)) {
                    matches.add((DocumentNode) node);
                }
            }
        }
        return matches.size();
    }

    @Override
    public boolean selectMatch(int index) {
        revealNode(matches.get(index));
        return true;
    }

    @Override
    public void setFindBarOpen(boolean open, boolean withSelection) {
        findBar.setOpen(open, withSelection);
    }

    @Override
    public boolean isFindBarOpen() {
        return findBar.isOpen();
    }

    @Override
    public boolean canExpand() {
        return true;
    }

    @Override
    public void resetExpansion() {
        treeViewer.collapseAll();
    }

    @Override
    public void setExpandedState(boolean expanded) {
        if (expanded) {
            treeViewer.expandAll();
        } else {
            treeViewer.collapseAll();
        }
        state.changed |= active;
    }
}
