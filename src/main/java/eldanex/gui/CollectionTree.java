package eldanex.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection2;
import t3.utils.export.core.ExportSources;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.folders.IndexesNode;
import t3.utils.tree.folders.BucketsFolder;
import t3.utils.tree.folders.SystemCollectionsFolder;
import t3.utils.tree.folders.ViewsFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Tree of the main window's connections, databases and collections, shown in dialogs that ask the
 * user to pick a source or target node.
 */
public class CollectionTree extends Composite {

    /** How deep the preselection looks: connection, database, folder, collection. */
    private static final int PRESELECT_DEPTH = 4;

    private final TreeViewer viewer;
    private final ITreeContentProvider contentProvider;
    private final List preselected;
    private final boolean revealPreselected;
    private final Predicate<Connection2> connectionFilter;

    /**
     * Shows every kind of node and puts a Refresh button into the given toolbar composite.
     */
    public CollectionTree(Composite parent, boolean multi, int style,
            Consumer<IStructuredSelection> selectionListener, ITreeContentProvider contentProvider,
            Composite toolbar) {
        this(parent, multi, style, selectionListener, contentProvider, Collections.emptyList(), true, true, true,
                true, false, connection -> true);
        Button refreshButton = new Button(toolbar, SWT.PUSH);
        refreshButton.setText("Refresh");
        refreshButton.addSelectionListener(new ConnectionRefreshListener(this));
    }

    /**
     * @param preselected collection references selected when the tree is filled
     * @param connectionFilter only connections it accepts are shown
     */
    public CollectionTree(Composite parent, boolean multi, int style,
            Consumer<IStructuredSelection> selectionListener, ITreeContentProvider contentProvider,
            List preselected, boolean showViews, boolean showBuckets, boolean showSystemCollections,
            boolean showIndexes, boolean revealPreselected, Predicate<Connection2> connectionFilter) {
        super(parent, SWT.NONE);
        this.preselected = preselected == null ? Collections.emptyList() : preselected;
        this.revealPreselected = revealPreselected;
        this.connectionFilter = connectionFilter;
        setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        TreeViewer mainViewer = TabOpener.getCurrent().getViewTree().getViewer();
        // The main tree's providers are wrapped, so that disposing this viewer leaves them working.
        ITreeContentProvider source = contentProvider != null
                ? contentProvider : (ITreeContentProvider) mainViewer.getContentProvider();
        ILabelProvider labels = (ILabelProvider) ((DelegatingStyledCellLabelProvider) mainViewer.getLabelProvider()).getStyledStringProvider();
        this.contentProvider = new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return source.getElements(input);
            }

            @Override
            public Object[] getChildren(Object parentElement) {
                return source.getChildren(parentElement);
            }

            @Override
            public Object getParent(Object element) {
                return source.getParent(element);
            }

            @Override
            public boolean hasChildren(Object element) {
                return source.hasChildren(element);
            }
        };

        viewer = new TreeViewer(this, style | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL
                | (multi ? SWT.MULTI : SWT.SINGLE));
        viewer.getTree().setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        viewer.setContentProvider(this.contentProvider);
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return labels.getText(element);
            }

            @Override
            public Image getImage(Object element) {
                return labels.getImage(element);
            }
        });
        viewer.addFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer v, Object parentElement, Object element) {
                if (element instanceof ConnectionNode) {
                    return connectionFilter.test(((ConnectionNode) element).getConnection());
                }
                return (showViews || !(element instanceof ViewsFolder))
                        && (showBuckets || !(element instanceof BucketsFolder))
                        && (showSystemCollections || !(element instanceof SystemCollectionsFolder))
                        && (showIndexes || !(element instanceof IndexesNode));
            }
        });
        viewer.addSelectionChangedListener(event -> selectionListener.accept(viewer.getStructuredSelection()));
        viewer.setInput(mainViewer.getInput());
        selectPreselected();
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    public IStructuredSelection getStructuredSelection() {
        return viewer.getStructuredSelection();
    }

    /** Refreshes the nodes and labels shown. */
    public void refresh() {
        viewer.refresh();
    }

    /** Reads the main window's connections again and reapplies the preselection. */
    public void refreshTree() {
        viewer.setInput(TabOpener.getCurrent().getViewTree().getViewer().getInput());
        selectPreselected();
    }

    /** Opens the main window's connection dialog, then shows the connections it opened. */
    public void connect() {
        TabOpener.getCurrent().getMongoService().openConnectionDialog();
        refreshTree();
    }

    /** Reloads the children of the selected nodes. */
    public void reloadItems() {
        for (Object element : viewer.getStructuredSelection().toList()) {
            viewer.refresh(element);
        }
    }

    private void selectPreselected() {
        if (preselected.isEmpty()) {
            return;
        }
        List found = new ArrayList<>();
        for (Object root : contentProvider.getElements(viewer.getInput())) {
            if (!(root instanceof ConnectionNode) || connectionFilter.test(((ConnectionNode) root).getConnection())) {
                collectPreselected(root, PRESELECT_DEPTH, found);
            }
        }
        viewer.setSelection(new StructuredSelection(found), revealPreselected);
    }

    private void collectPreselected(Object node, int depth, List found) {
        if (preselected.contains(ExportSources.forNode(node))) {
            found.add(node);
        } else if (depth > 0 && contentProvider.hasChildren(node)) {
            for (Object child : contentProvider.getChildren(node)) {
                collectPreselected(child, depth - 1, found);
            }
        }
    }
}
