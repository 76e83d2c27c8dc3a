/*
 * Lets a user pair collections on source connections with collections on target connections, list
 * the pairs, and save or run them as a task. Two trees fill the upper half of a vertical splitter,
 * with a canvas between them. Dragging a database or collection from the source tree onto the
 * target tree adds rows to the model inside comparisonSet, and the canvas draws one coloured line
 * per row. Connections open on worker threads through connectThen, which hands each result back to
 * the UI thread, where addConnectionNode adds a root node to the matching tree. Edits go through
 * markUnsaved, which flags the tab and refreshes trees, table and canvas. toMap writes connection
 * ids, task identity, the dirty flag and the comparison set, and the restoring constructor reads
 * them back.
 */
package t3.compare2;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.export.view.ExportPanel;
import app.diff.rows.TreeComparisonRow;
import app.compare.CollectionConfig;
import eldanex.gui.OpenTaskRegistry;
import eldanex.gui.TabOpener;
import eldanex.gui.TreeItemAwareTree;
import t3.tasks.ComparisonSetCodec;
import t3.tasks.SavedTask;
import t3.tasks.TaskEntry;
import t3.tasks.TaskStore;
import t3.tasks.ui.CancelListener;
import t3.tasks.ui.CollectionView;
import t3.tasks.ui.ComparisonLimits;
import t3.tasks.ui.ConnectionFilter;
import t3.tasks.ui.ImportType;
import t3.tasks.ui.SaveTaskForm;
import t3.tasks.ui.TaskFormProvider;
import t3.tasks.ui.ToolbarItem;
import t3.tasks.ui.UnsavedTaskHandler;
import app.utils.ActionAware;
import app.utils.ActionInfo;
import app.utils.AppInfo;
import org.apache.commons.lang3.ArrayUtils;
import app.utils.BackgroundTask;
import app.utils.ClosableTab;
import app.utils.EditionFeature;
import app.utils.Platform;
import app.utils.TaskHost;
import app.utils.TriConsumer;
import app.utils.WindowHost;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionOrigin;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.docs.loader.DocumentLoader;
import app.utils.document.Collection2;
import t3.utils.export.dcs.ComparisonSet;
import app.utils.gui.ColorFactory;
import app.utils.gui.ConnectionInfo;
import app.utils.gui.ToggleButton;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyBindings;
import t3.utils.keys.KeyListenerFactory;
import app.utils.uuid.AppSettings;
import t3.utils.state.ArgumentMap;
import t3.utils.state.DocumentNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.TreeContentProvider;
import t3.utils.tree.TreeNodeLabelProvider;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.ItemHandler;
import t3.utils.views.DocumentView;
import t3.utils.widgets.tabs.TabItemHolder;

/**
 * Outside code gets instances from the static open methods, from openTask, or from the
 * package-visible restoring constructor. The two private constructors only build widgets, so
 * callers must follow them with finishOpen or replaceComparisonSet once every tree, menu and the
 * canvas exist.
 */
public final class ComparisonTab extends ItemHandler implements TaskFormProvider, TaskHost, ActionAware, ConnectionInfo, ClosableTab, DocumentView
{
    private static final String TAB_NAME = "ComparisonTab";

    /**
     * Wraps the tab item whose title markUnsaved and onSaved rewrite and canClose disposes.
     * markUnsaved and onSaved check the item for disposal before touching it.
     */
    private TabItemHolder tabItemRef;
    /**
     * Receives startComparison from the run handler in buildSetupPanel and stop from
     * flushTaskState. It is fixed at construction.
     */
    private final ComparisonRunner runner;
    /**
     * Built by buildSetupPanel during construction. finishOpen, toMap, loadTask-related saves and
     * onAction all read it, so none of them may run before the constructor returns.
     */
    private SaveTaskForm taskForm;

    // Source/target trees
    private final SplitPane splitter;
    /**
     * Created in buildTrees. Its input is the sourceNodes list itself, so appending a root node to
     * that list and calling refresh is enough to show a new connection.
     */
    private TreeViewer sourceTree;
    private Menu sourceMenu;
    /**
     * The middle column of the header grid, between the source and target panes. Its paint
     * listener is paintConnectors, so nearly every change to trees, rows or scroll position ends
     * with canvas.redraw() to keep the lines in step.
     */
    Composite canvas;
    /**
     * Shows usage instructions until the first comparison exists. performDrop disposes it after
     * checking isDisposed, and restoreConnections disposes it when a restored model already has
     * rows.
     */
    private Label hintLabel;
    /**
     * Mirror of sourceTree for the target side. It carries the drop support, while sourceTree
     * carries the drag support.
     */
    private TreeViewer targetTree;
    private Menu targetMenu;
    private Composite sourcePane;
    private Composite targetPane;
    /**
     * Root nodes shown in each tree, one per open connection. addConnectionNode appends to them,
     * and loadComparisons matches row connection ids against the connections these nodes hold.
     */
    private final List<ConnectionNode> sourceNodes = new ArrayList<>();
    private final List<ConnectionNode> targetNodes = new ArrayList<>();
    /**
     * Open connections per side. connectThen callbacks append to them on the UI thread. The
     * dispose listener closes every entry, the save handler and toMap read their ids, and
     * validateState checks that each is still known to the connection manager.
     */
    final List<Connection2> sourceConnections = new ArrayList<>();
    final List<Connection2> targetConnections = new ArrayList<>();
    /**
     * Black system colour used as foreground on coloured tree items and for hot-item fills. System
     * colours belong to the display, so this tab never disposes it.
     */
    final Color highlightColor = getDisplay().getSystemColor(SWT.COLOR_BLACK);
    private Composite headerPanel;
    private Composite overviewPanel;
    /**
     * One instance is shared by the tab, header panel, source pane, both trees and the comparison
     * table, so focus on any of them reaches the same handler.
     */
    private final FocusListener focusListener = new TabFocusListener(this);

    // Comparison table
    TableViewer comparisonViewer;
    /**
     * Context menu of the comparison table. Its menu listener is built in buildComparisonTable.
     */
    Menu tableMenu;
    Table comparisonTable;

    // Comparison model (mutable)
    ComparisonSet comparisonSet;

    //Document cache
    private final Map<TreeComparisonRow, Collection2> documentCache = new HashMap<>();

    // Status flags
    private boolean unsavedChanges;
    
    // Table listeners
    private Listener lightThemeEraseListener;
    /**
     * The table paint listeners are built once by initTableListeners. attachTableListeners then
     * installs only the subset that fits the current theme and platform.
     */
    private Listener darkThemeEraseListener;
    private Listener windowsEraseListener;
    private Listener windowsPaintListener;
    private Listener gridLinePainter;

    /**
     * Builds the tab and calls finishOpen. groupMode becomes the constructor's dragMode, so
     * passing true opens no connection at first, which is what openTask relies on before it
     * restores its own connections.
     */
    public static ComparisonTab open(Composite holder, ComboField tab, SavedTask task,
                                     ComparisonRunner runner, boolean groupMode)
    {
        ComparisonTab instance = new ComparisonTab(holder, tab, task, runner, groupMode);
        instance.finishOpen();
        return instance;
    }

    /**
     * Builds the tab with dragMode false, so buildTrees opens source on both sides. On the source
     * side it then expands and selects node under the matching root.
     */
    public static ComparisonTab open(Composite holder, ComboField tab, SavedTask task,
                                     MongoConnectionInfo source, ComparisonRunner runner,
                                     ConnectionNode2 node)
    {
        ComparisonTab instance = new ComparisonTab(holder, tab, task, source, runner, node, false);
        instance.finishOpen();
        return instance;
    }

    /** Opens the tab over a saved task: its comparisons, on the connections that it was saved with. */
    public static ComparisonTab openTask(Composite holder, ComboField tab, SavedTask task, ComparisonRunner runner)
    {
        // groupMode true leaves both trees empty. The saved ids are resolved below, and
        // replaceComparisonSet opens those connections instead.
        ComparisonTab instance = open(holder, tab, task, runner, true);
        // Decodes the task settings into a ComparisonSet and keeps only its model.
        // replaceComparisonSet wraps that model in a fresh set.
        ComparisonModel model = ((ComparisonSet)ComparisonSetCodec.decode(ComparisonSetCodec.DCS_UNIT, task.getSettings())).getModel();
        // Ids that no longer resolve in the connection manager are dropped by findConnections, so
        // a side can end up with fewer connections than were saved.
        instance.replaceComparisonSet(findConnections(model.getSourceConnectionIds()), findConnections(model.getTargetConnectionIds()), model);
        return instance;
    }

    /**
     * Resolves each id through the connection manager and drops the ones it cannot find.
     * Stream.toList returns an unmodifiable list, so callers must not add to the result.
     */
    private static List<MongoConnectionInfo> findConnections(List<UUID> ids)
    {
        return ids.stream().map(id -> (MongoConnectionInfo)ConnectionManager.getInstance().findConnection(id))
            .filter(Objects::nonNull).toList();
    }

    // -- Creates and initializes the setup-mode UI layout.
    // -----------------------------------------------------------------
    private ComparisonTab(Composite holder, ComboField tab, SavedTask task, ComparisonRunner runner,
                          boolean groupMode)
    {
        // Delegates with no source connection and no node to select. Only groupMode decides
        // whether buildTrees starts connecting.
        this(holder, tab, task, null, runner, null, groupMode);
    }

    /**
     * The order of the build calls below decides the vertical grid order inside this composite:
     * setup panel, separator, splitter, then the overview bar. The splitter itself holds the tree
     * header panel above the comparison table. Drag and drop, scroll syncing and listeners are
     * wired only after buildTrees, because they need both viewers, both menus and the canvas.
     */
    private ComparisonTab(Composite holder, ComboField tab, SavedTask task, MongoConnectionInfo source,
                          ComparisonRunner runner, ConnectionNode2 node, boolean dragMode)
    {
        super(holder, SWT.NONE);
        tabItemRef = new TabItemHolder(tab);
        // Starts with an empty model, so the viewer input and every getModel() call work before
        // any task is loaded.
        comparisonSet = new ComparisonSet(new ComparisonModel());
        this.runner = runner;
        setLayout(GridLayoutBuilder.fillDefaults().build());
        addFocusListener(focusListener);
        // Closes every connection this tab opened, on both sides. Each side opens its own
        // Connection2 even for the same connection info, so a connection shown on both sides is
        // closed twice, once per side.
        addDisposeListener(e -> {
            for (Connection2 connection : sourceConnections)
            {
                ConnectionManager.getInstance().closeConnection(connection);
            }
            for (Connection2 connection : targetConnections)
            {
                ConnectionManager.getInstance().closeConnection(connection);
            }
        });

        buildSetupPanel(this, task);
        WidgetUtils.addSeparator(this);

        // The upper child is headerPanel with both trees and the canvas. The lower child is the
        // comparison table wrapper added by buildComparisonTable.
        splitter = new SplitPane(this, SWT.VERTICAL);
        splitter.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        splitter.setSashWidth(WidgetUtils.scale(8));

        buildTrees(splitter, dragMode, source, node);
        buildOverviewBar(this);
        buildComparisonTable(splitter);
        // Starts with the overview bar excluded from layout and no splitter child maximised, so
        // the trees and the table are both visible.
        hideOverview();

        splitter.setWeights(new int[]{ 50, 50 }); // equal initial height for trees and comparisons

        // Move is the only operation. LocalSelectionTransfer keeps the dragged selection in memory
        // inside this process, so no data is serialised.
        int operations = DND.DROP_MOVE;
        Transfer[] transferTypes = new Transfer[]{ LocalSelectionTransfer.getTransfer() };
        // Dragging starts only from the source tree. onDragStart in this class decides whether a
        // given selection may be dragged.
        sourceTree.addDragSupport(operations, transferTypes, new ConflictStrategy(this));
        ViewerDropAdapter adapter = new ApplyScope(this, targetTree);
        // With feedback disabled the adapter shows no insert-before or insert-after markers.
        // Selection feedback still highlights the target item under the pointer.
        adapter.setFeedbackEnabled(false);
        adapter.setSelectionFeedbackEnabled(true);
        targetTree.addDropSupport(operations, transferTypes, adapter);
        canvas.addPaintListener(this::paintConnectors);

        // One listener serves all four scroll bars, so scrolling either tree in either direction
        // reaches the same handler.
        ScrollSyncListener scrollSync = new ScrollSyncListener(this);
        sourceTree.getTree().getVerticalBar().addSelectionListener(scrollSync);
        sourceTree.getTree().getHorizontalBar().addSelectionListener(scrollSync);
        targetTree.getTree().getVerticalBar().addSelectionListener(scrollSync);
        targetTree.getTree().getHorizontalBar().addSelectionListener(scrollSync);

        // Mouse-wheel scrolling moves tree items without any change to the model, so the canvas
        // has to redraw for the lines to follow their rows.
        Listener scrollRedraw = e -> canvas.redraw();
        sourceTree.getTree().addListener(SWT.MouseWheel, scrollRedraw);
        targetTree.getTree().addListener(SWT.MouseWheel, scrollRedraw);
        // Arrow keys redraw the connectors but are not consumed, so they still move the selection.
        Listener treeRedraw = e -> {
            if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
                canvas.redraw();
            }
        };
        sourceTree.getTree().addListener(SWT.KeyDown, treeRedraw);
        targetTree.getTree().addListener(SWT.KeyDown, treeRedraw);

        // Shared by both trees for expand and collapse events. Those events change which ancestor
        // each connector line anchors to.
        MessageType treeRepaint = new MessageType(this);
        sourceTree.addTreeListener(treeRepaint);
        targetTree.addTreeListener(treeRepaint);

        sourceMenu.addMenuListener(new SourceMenuListener(this));
        targetMenu.addMenuListener(new TargetMenuListener(this));

        // Selecting a collection in either tree selects and reveals its row in the table. See
        // syncSelection.
        sourceTree.addSelectionChangedListener(e -> syncSelection(TabHost.SourceTree));
        targetTree.addSelectionChangedListener(e -> syncSelection(TabHost.TargetTree));

        // installDoubleClickExpand also adds a double-click listener, so a double-click both
        // toggles expansion and, for a collection in a row, opens the comparison window.
        sourceTree.addDoubleClickListener(e -> openComparisonFromTree(TabHost.SourceTree));
        targetTree.addDoubleClickListener(e -> openComparisonFromTree(TabHost.TargetTree));
        
        splitter.pack();
    }
    
    // -- Restores a tab from saved state
    // -----------------------------------------------------------------
    ComparisonTab(ComparisonTab2 parameters, ArgumentMap arguments)
    {
        this((Composite)arguments.get("parent"), (ComboField)arguments.get("tabItem"),
            (SavedTask)TaskStore.getInstance().find((UUID)parameters.get("taskId"), (String)parameters.get("name")),
            TabOpener.getInstance().createCallbacks(), true);

        // The same lookup again. Registration happens only when the task still exists in the
        // store, so a restored tab whose task was deleted stays unregistered.
        TaskEntry entry = TaskStore.getInstance().find((UUID)parameters.get("taskId"), (String)parameters.get("name"));
        if (entry != null)
        {
            OpenTaskRegistry.getInstance().register(this, (entry.getId()));
        }

        List<MongoConnectionInfo> sources = new ArrayList<>();
        List<MongoConnectionInfo> targets = new ArrayList<>();
        loadConnections(parameters, sources, targets);
        // The connections must be resolved before decoding, because the older format needs
        // loadConnections to write ids into the stored map first.
        replaceComparisonSet(sources, targets,
                             ((ComparisonSet)ComparisonSetCodec.decode("DCSUnit", (Map<String, Object>)parameters.get("comparisonSet"))).getModel());
        // Unboxing needs the key to be present. toMap writes unsavedChanges in every case.
        unsavedChanges = (Boolean)parameters.get("unsavedChanges");
    }

    /**
     * Fills the two lists from either state format. Versions below 3 hold one source id and one
     * target id as strings. Later versions hold lists of id strings.
     */
    @SuppressWarnings("unchecked")
    private void loadConnections(ComparisonTab2 parameters, List<MongoConnectionInfo> sources, List<MongoConnectionInfo> targets)
    {
        if (parameters.getVersion() < 3)
        {
            String sourceId = (String)parameters.get("sourceConnectionId");
            // A missing id or an id unknown to the connection manager leaves that side empty
            // instead of failing.
            if (sourceId != null)
            {
                MongoConnectionInfo source = (MongoConnectionInfo)ConnectionManager.getInstance().findConnection(UUID.fromString(sourceId));
                if (source != null)
                {
                    sources.add(source);
                }
            }

            String targetId = (String)parameters.get("targetConnectionId");
            if (targetId != null)
            {
                MongoConnectionInfo target = (MongoConnectionInfo)ConnectionManager.getInstance().findConnection(UUID.fromString(targetId));
                if (target != null)
                {
                    targets.add(target);
                }
            }

            // When a nested comparison map is stored under this key, the single ids are copied
            // into it so they travel with the comparison data.
            Map<String, Object> comparisonMap = (Map<String, Object>)parameters.get("comparisonSet.comparisonSet");
            if (comparisonMap != null)
            {
                comparisonMap.put("sourceConnectionId", sourceId);
                comparisonMap.put("targetConnectionId", targetId);
            }
        }
        else
        {
            // The newer format holds one entry per connection. Each id string must parse as a
            // UUID, or UUID.fromString throws.
            for (String id : (List<String>)parameters.get("sourceConnectionIds"))
            {
                sources.add((MongoConnectionInfo)ConnectionManager.getInstance().findConnection(UUID.fromString(id)));
            }
            for (String id : (List<String>)parameters.get("targetConnectionIds"))
            {
                targets.add((MongoConnectionInfo)ConnectionManager.getInstance().findConnection(UUID.fromString(id)));
            }
        }
    }

    /**
     * Only the first selected item counts, and only when it is a CollectionNode that has a row.
     * Otherwise the table selection is left unchanged. The second setSelection argument scrolls
     * the table to the row.
     */
    private void syncSelection(TabHost tab)
    {
        TreeViewer tree = tab == TabHost.SourceTree ? sourceTree : targetTree;
        TreeItem[] selection = tree.getTree().getSelection();
        if (ArrayUtils.isEmpty(selection))
        {
            return;
        }
        if (!(selection[0].getData() instanceof CollectionNode))
        {
            return;
        }
        TreeComparisonRow row = comparisonSet.getModel().findBySource((CollectionNode) selection[0].getData());
        if (row == null)
        {
            return;
        }
        comparisonViewer.setSelection(new StructuredSelection(row), true);
    }

    /**
     * Follows the same lookup as syncSelection, but opens the comparison window instead of
     * selecting the row. Non-collection items and collections without a row do nothing.
     */
    private void openComparisonFromTree(TabHost tab)
    {
        TreeViewer tree = tab == TabHost.SourceTree ? sourceTree : targetTree;
        TreeItem[] selection = tree.getTree().getSelection();
        if (ArrayUtils.isEmpty(selection))
        {
            return;
        }
        if (!(selection[0].getData() instanceof CollectionNode))
        {
            return;
        }
        TreeComparisonRow row = comparisonSet.getModel().findBySource((CollectionNode) selection[0].getData());
        if (row == null)
        {
            return;
        }
        openComparisonWindow(row);
    }

    /**
     * The selection is published to LocalSelectionTransfer before the checks, so validateDrop and
     * performDrop read the same selection. A database or collection that already takes part in the
     * model cancels the drag, and so does any other node type, since eligible stays false. An
     * empty selection is not cancelled.
     */
    void onDragStart(DragSourceEvent event)
    {
        StructuredSelection selection = (StructuredSelection)sourceTree.getSelection();
        LocalSelectionTransfer.getTransfer().setSelection(selection);
        if (!selection.isEmpty())
        {
            Object selected = selection.getFirstElement();
            boolean eligible = false;
            if (selected instanceof DatabaseNode)
            {
                DatabaseNode database = (DatabaseNode)selected;
                eligible = !comparisonSet.getModel().containsDatabase(database);
            }
            else if (selected instanceof CollectionNode)
            {
                CollectionNode collection = (CollectionNode)selected;
                eligible = !comparisonSet.getModel().containsCollection(collection);
            }
            if (eligible)
            {
                // Expands the dragged item three levels so that, for a database, its collections
                // are visible while the drag is in progress.
                sourceTree.expandToLevel(selected, 3);
            }
            else
            {
                // Setting doit to false stops the drag. The selection is cleared so no stale
                // highlight is left behind.
                event.doit = false;
                sourceTree.setSelection(null);
            }
        }
    }

    /**
     * Returns the target to accept the drop and null to refuse it. A database onto a database is
     * refused only when that exact pair already exists. A collection onto a collection is refused
     * when the target collection is already in the model. Mixed kinds, or data in another transfer
     * type, are always refused.
     */
    Object validateDrop(Object target, int operation, TransferData datum) {
        boolean eligible = false;
        if (LocalSelectionTransfer.getTransfer().isSupportedType(datum))
        {
            StructuredSelection selection =(StructuredSelection)LocalSelectionTransfer.getTransfer().getSelection();
            if (!selection.isEmpty())
            {
                Object source = selection.getFirstElement();
                if (source instanceof DatabaseNode && target instanceof DatabaseNode)
                {
                    DatabaseNode sourceDb = (DatabaseNode)source;
                    DatabaseNode targetDb = (DatabaseNode)target;
                    eligible = !comparisonSet.getModel().containsDatabasePair(sourceDb, targetDb);
                }
                else if (source instanceof CollectionNode && target instanceof CollectionNode)
                {
                    CollectionNode targetNode = (CollectionNode)target;
                    eligible = !comparisonSet.getModel().containsCollection(targetNode);
                }
            }
        }
        return eligible ? target : null;
    }

    /**
     * Processes a drop onto the comparison trees.
     *
     * @param resolved      Resolved drop target
     * @param transferData  Drag selection
     * @return              True if the drop was accepted.
     */
    boolean performDrop(Object resolved, Object transferData)
    {
        boolean accepted = false;
        StructuredSelection selection =(StructuredSelection)transferData;
        if (!selection.isEmpty())
        {
            Object source = selection.getFirstElement();
            // Both ends must map to tree items that currently exist. findItem searches the created
            // items of each tree, so an item that has not been created yet cannot take part.
            if (source != null && resolved != null)
            {
                TreeItem sourceItem = WindowHost.findItem(sourceTree.getTree().getItems(), source);
                if (sourceItem != null)
                {
                    TreeItem targetItem = WindowHost.findItem(targetTree.getTree().getItems(), resolved);
                    if (targetItem != null)
                    {
                        boolean leftDb = sourceItem.getData() instanceof DatabaseNode;
                        boolean leftCollection = sourceItem.getData() instanceof CollectionNode;
                        boolean rightDb = targetItem.getData() instanceof DatabaseNode;
                        boolean rightCollection = targetItem.getData() instanceof CollectionNode;
                        // A database dropped on a database pairs collections by equal name. For
                        // example, source collections a, b, c against target b, c, d add rows b to
                        // b and c to c. A pair is added only when both collection items exist, and
                        // the viewer refreshes after each added row.
                        if (leftDb && rightDb)
                        {
                            DatabaseNode sourceDb = (DatabaseNode)sourceItem.getData();
                            DatabaseNode targetDb = (DatabaseNode)targetItem.getData();
                            for (CollectionNode leftCollection2 : sourceDb.getCollections())
                            {
                                for (CollectionNode rightCollection2 : targetDb.getCollections())
                                {
                                    if (Objects.equals(leftCollection2.getName(), rightCollection2.getName()))
                                    {
                                        TreeItem leftItem = WindowHost.findItem(sourceTree.getTree().getItems(),
                                            leftCollection2);
                                        if (leftItem != null)
                                        {
                                            TreeItem rightItem = WindowHost.findItem(targetTree.getTree().getItems(),
                                                rightCollection2);
                                            if (rightItem != null)
                                            {
                                                comparisonSet.getModel().addComparison(leftItem, rightItem);
                                                comparisonSet.getModel().refreshViewer(comparisonViewer);
                                            }
                                        }
                                    }
                                }
                            }
                            // The drop counts as accepted even when no names match, so the hint is
                            // removed and the tab is marked unsaved even when no row was added.
                            accepted = true;
                        }
                        else if (leftCollection && rightCollection)
                        {
                            comparisonSet.getModel().addComparison(sourceItem, targetItem);
                            comparisonSet.getModel().refreshViewer(comparisonViewer);
                            accepted = true;
                        }
                        if (accepted)
                        {
                            // Remove the hint once a comparison exists
                            if (!hintLabel.isDisposed())
                            {
                                hintLabel.dispose();
                            }
                            canvas.redraw(); // paint the newly mapped connection
                        }
                    }
                }
            }
        }
        // Clear the source selection after a successful drop
        if (accepted)
        {
            // markUnsaved also calls refreshView, so the trees, the table and the canvas all
            // update after the drop.
            sourceTree.setSelection(null);
            markUnsaved();
        }
        return accepted;
    }

    // -- Draws color-coded connecting lines between matched source and target tree items.
    // -----------------------------------------------------------------
    public void paintConnectors(PaintEvent e)
    {
        // Matched items grouped by which ancestor level is collapsed
        Set<TreeItem> level3Left = new HashSet<>();
        Set<TreeItem> level3Right = new HashSet<>();
        Set<TreeItem> level2Left = new HashSet<>();
        Set<TreeItem> level2Right = new HashSet<>();
        Set<TreeItem> level1Left = new HashSet<>();
        Set<TreeItem> level1Right = new HashSet<>();
        Map<TreeItem, Color> colorByTreeItem = new HashMap<>();

        for (TreeComparisonRow row : comparisonSet.getModel().getRows())
        {
            TreeItem left = row.getLeftItem();
            // A row whose left item is disposed or missing adds nothing to any level set, and the
            // drawing loop skips it too.
            if (!WidgetUtils.isUsable(left))
            {
                continue;
            }

            // Walk up the parent chain for visible left-side items
            TreeItem leftParent1 = null;
            TreeItem leftParent2 = null;
            TreeItem leftParent3 = null;
            if (WidgetUtils.isUsable(left.getParentItem()))
            {
                leftParent1 = left.getParentItem();
                if (WidgetUtils.isUsable(leftParent1.getParentItem()))
                {
                    leftParent2 = leftParent1.getParentItem();
                    if (WidgetUtils.isUsable(leftParent2.getParentItem()))
                    {
                        leftParent3 = leftParent2.getParentItem();
                    }
                }
            }
            // Check each parent level for collapsed position
            if (leftParent1 != null && !leftParent1.getExpanded())
            {
                level1Left.add(left);
                colorByTreeItem.put(left, row.getColor());
            }
            if (leftParent2 != null && !leftParent2.getExpanded())
            {
                level2Left.add(left);
                colorByTreeItem.put(left, row.getColor());
            }
            if (leftParent3 != null && !leftParent3.getExpanded())
            {
                level3Left.add(left);
                colorByTreeItem.put(left, row.getColor());
            }

            TreeItem right = row.getRightItem();
            // The left end has already been recorded at this point, so a row with an unusable
            // right item still feeds the left gradients.
            if (!WidgetUtils.isUsable(right))
            {
                continue;
            }

            // Walk up the parent chain for visible right-side items
            TreeItem rightParent1 = null;
            TreeItem rightParent2 = null;
            TreeItem rightParent3 = null;
            if (WidgetUtils.isUsable(right.getParentItem()))
            {
                rightParent1 = right.getParentItem();
                if (WidgetUtils.isUsable(rightParent1.getParentItem()))
                {
                    rightParent2 = rightParent1.getParentItem();
                    if (WidgetUtils.isUsable(rightParent2.getParentItem()))
                    {
                        rightParent3 = rightParent2.getParentItem();
                    }
                }
            }
            // Check each right-side parent level for collapsed position
            if (rightParent1 != null && !rightParent1.getExpanded())
            {
                level1Right.add(right);
                colorByTreeItem.put(right, row.getColor());
            }
            if (rightParent2 != null && !rightParent2.getExpanded())
            {
                level2Right.add(right);
                colorByTreeItem.put(right, row.getColor());
            }
            if (rightParent3 != null && !rightParent3.getExpanded())
            {
                level3Right.add(right);
                colorByTreeItem.put(right, row.getColor());
            }
        }

        // Blended colors per collapsed ancestor on the left side
        Map<TreeItem, Color> parentGradient3 = null;
        Map<TreeItem, Color> parentGradient2 = null;
        Map<TreeItem, Color> parentGradient1 = null;

        // Each gradient map is built only when its level set has members. Otherwise it stays null,
        // and only the matching branch below reads it.
        if (!level3Left.isEmpty())
        {
            parentGradient3 = buildLevel3Gradients(level3Left, colorByTreeItem, getDisplay());
        }
        if (!level2Left.isEmpty())
        {
            parentGradient2 = buildLevel2Gradients(level2Left, colorByTreeItem, getDisplay());
        }
        if (!level1Left.isEmpty())
        {
            parentGradient1 = buildLevel1Gradients(level1Left, colorByTreeItem, getDisplay());
        }

        // Build right-side gradient maps from right-side priority sets
        Map<TreeItem, Color> parentGradient2Right = null;
        Map<TreeItem, Color> parentGradient1Right = null;
        if (!level2Right.isEmpty())
        {
            parentGradient2Right = buildLevel2Gradients(level2Right, colorByTreeItem, getDisplay());
        }
        if (!level1Right.isEmpty())
        {
            parentGradient1Right = buildLevel1Gradients(level1Right, colorByTreeItem, getDisplay());
        }

        // Draw each connecting line between mapped left and right tree items
        for (TreeComparisonRow row : comparisonSet.getModel().getRows())
        {
            TreeItem left = row.getLeftItem();
            TreeItem right = row.getRightItem();
            if (!WidgetUtils.isUsable(left) || !WidgetUtils.isUsable(right))
            {
                continue;
            }

            // Which ancestor level hides each end
            boolean leftIsLevel1 = level1Left.contains(left);
            boolean rightIsLevel1 = level1Right.contains(right);
            boolean leftIsLevel2 = level2Left.contains(left);
            boolean rightIsLevel2 = level2Right.contains(right);
            boolean leftIsLevel3 = level3Left.contains(left);
            boolean rightIsLevel3 = level3Right.contains(right);

            // Resolve visible anchor points: collapsed ancestor or leaf node
            TreeItem leftParent = left.getParentItem();
            TreeItem leftGrandparent = leftParent.getParentItem();
            TreeItem leftGreatGrandparent = leftGrandparent.getParentItem();
            TreeItem rightParent = right.getParentItem();
            TreeItem rightGrandparent = rightParent.getParentItem();
            TreeItem rightGreatGrandparent = rightGrandparent.getParentItem();
            Rectangle leftAnchor;
            if (leftIsLevel3)
            {
                leftAnchor = leftGreatGrandparent.getBounds();
            }
            else if (leftIsLevel2)
            {
                leftAnchor = leftGrandparent.getBounds();
            }
            else if (leftIsLevel1)
            {
                leftAnchor = leftParent.getBounds();
            }
            else
            {
                leftAnchor = left.getBounds();
            }
            Rectangle rightAnchor;
            if (rightIsLevel3)
            {
                rightAnchor = rightGreatGrandparent.getBounds();
            }
            else if (rightIsLevel2)
            {
                rightAnchor = rightGrandparent.getBounds();
            }
            else if (rightIsLevel1)
            {
                rightAnchor = rightParent.getBounds();
            }
            else
            {
                rightAnchor = right.getBounds();
            }

            Rectangle sourcePaneBounds = sourcePane.getBounds();
            Rectangle targetPaneBounds = targetPane.getBounds();

            // Source pane origin is shifted 2px to the left
            Point sourceCopy = splitter.toDisplay(sourcePaneBounds.x - 2, sourcePaneBounds.y);
            Point targetCopy = splitter.toDisplay(targetPaneBounds.x, targetPaneBounds.y);

            // Vertical midpoint of the anchor row in tree coordinates. For an anchor at y 40 with
            // height 20, the line meets the row at y 50.
            int y1 = leftAnchor.y + leftAnchor.height / 2;
            int y2 = rightAnchor.y + rightAnchor.height / 2;

            // Points go from tree coordinates to display coordinates and then to canvas
            // coordinates, because the trees and the canvas are siblings with separate origins.
            Point lefth = sourceTree.getTree().toDisplay(0, y1);
            Point righth = targetTree.getTree().toDisplay(0, y2);

            // The left end sits at the right edge of the source pane and the right end at the left
            // edge of the target pane, so each line spans the canvas between the trees.
            Point leftbh = canvas.toControl(sourceCopy.x + sourcePaneBounds.width, lefth.y);
            Point righth2 = canvas.toControl(targetCopy.x, righth.y);

            // Paint gray border line
            e.gc.setAntialias(SWT.ON);
            e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
            e.gc.setLineWidth(5);
            e.gc.drawLine(leftbh.x, leftbh.y, righth2.x, righth2.y);

            // Determine gradient color based on which priority level matched
            if (leftIsLevel3 && rightIsLevel3)
            {
                e.gc.setForeground(parentGradient3.get(leftGreatGrandparent));
            }
            else if (leftIsLevel2 && rightIsLevel3)
            {
                e.gc.setForeground(parentGradient2.get(leftGrandparent));
            }
            else if (leftIsLevel3 && rightIsLevel2)
            {
                e.gc.setForeground(parentGradient2Right.get(rightGrandparent));
            }
            else if (leftIsLevel2 && rightIsLevel2)
            {
                e.gc.setForeground(parentGradient2.get(leftGrandparent));
            }
            else if (leftIsLevel3 && rightIsLevel1)
            {
                e.gc.setForeground(parentGradient1Right.get(rightParent));
            }
            else if (leftIsLevel2 && rightIsLevel1)
            {
                e.gc.setForeground(parentGradient1Right.get(rightParent));
            }
            else if (leftIsLevel1 && rightIsLevel2)
            {
                e.gc.setForeground(parentGradient1.get(leftParent));
            }
            else if (leftIsLevel1 && rightIsLevel3)
            {
                e.gc.setForeground(parentGradient1.get(leftParent));
            }
            else if (leftIsLevel1 && rightIsLevel1)
            {
                e.gc.setForeground(parentGradient1.get(leftParent));
            }

            else
            {
                e.gc.setForeground(row.getColor());
            }
            e.gc.setLineWidth(3);
            e.gc.drawLine(leftbh.x, leftbh.y, righth2.x, righth2.y);
            
        }
    }

    // -- Groups items by their great-grandparent and builds a blended color for each group.
    // -----------------------------------------------------------------
    private Map<TreeItem, Color> buildLevel3Gradients(Set<TreeItem> nodes3, Map<TreeItem, Color> colorMap,
                                                       Device device)
    {
        // Group items by their great-grandparent
        Map<TreeItem, List<TreeItem>> bySource = new HashMap<>();
        for (TreeItem node : nodes3)
        {
            TreeItem source = node.getParentItem().getParentItem().getParentItem();
            List<TreeItem> group = bySource.get(source);
            if (group == null)
            {
                group = new ArrayList<>();
                bySource.put(source, group);
            }
            group.add(node);
        }

        // Build a gradient color for each group
        Map<TreeItem, Color> result = new HashMap<>();
        for (Map.Entry<TreeItem, List<TreeItem>> en : bySource.entrySet())
        {
            TreeItem source = en.getKey();
            List<TreeItem> group = en.getValue();
            List<Color> colors = new ArrayList<>();
            for (TreeItem node : group)
            {
                if (colorMap.containsKey(node))
                {
                    colors.add(colorMap.get(node));
                }
            }
            result.put(source, ColorFactory.blend(device, colors));
        }
        return result;
    }

    /**
     * Same grouping as buildLevel3Gradients, one level lower: items are keyed by their
     * grandparent, and each group's row colours are blended into one colour for that grandparent.
     */
    private Map<TreeItem, Color> buildLevel2Gradients(Set<TreeItem> nodes2, Map<TreeItem, Color> colorMap,
                                                       Device device)
    {
        // Group items by their grandparent
        Map<TreeItem, List<TreeItem>> byDb = new HashMap<>();
        for (TreeItem node : nodes2)
        {
            TreeItem db = node.getParentItem().getParentItem();
            List<TreeItem> group = byDb.get(db);
            if (group == null)
            {
                group = new ArrayList<>();
                byDb.put(db, group);
            }
            group.add(node);
        }

        // Build a gradient color for each group
        Map<TreeItem, Color> result = new HashMap<>();
        for (Map.Entry<TreeItem, List<TreeItem>> en : byDb.entrySet())
        {
            TreeItem db = en.getKey();
            List<TreeItem> group = en.getValue();
            List<Color> colors = new ArrayList<>();
            for (TreeItem node : group)
            {
                if (colorMap.containsKey(node))
                {
                    colors.add(colorMap.get(node));
                }
            }
            result.put(db, ColorFactory.blend(device, colors));
        }
        return result;
    }

    /**
     * Groups the items by their immediate parent and blends each group's colours. paintConnectors
     * looks the result up with leftParent or rightParent.
     */
    private Map<TreeItem, Color> buildLevel1Gradients(Set<TreeItem> nodes2, Map<TreeItem, Color> colorMap,
                                                      Device device)
    {
        // Group items by their immediate parent
        Map<TreeItem, List<TreeItem>> byParent = new HashMap<>();
        for (TreeItem node : nodes2)
        {
            TreeItem parent = node.getParentItem();
            List<TreeItem> group = byParent.get(parent);
            if (group == null)
            {
                group = new ArrayList<>();
                byParent.put(parent, group);
            }
            group.add(node);
        }

        // Build a gradient color for each parent group
        Map<TreeItem, Color> result = new HashMap<>();
        for (Map.Entry<TreeItem, List<TreeItem>> en : byParent.entrySet())
        {
            TreeItem parent = en.getKey();
            List<TreeItem> group = en.getValue();
            List<Color> colors = new ArrayList<>();
            for (TreeItem node : group)
            {
                if (colorMap.containsKey(node))
                {
                    colors.add(colorMap.get(node));
                }
            }
            result.put(parent, ColorFactory.blend(device, colors));
        }
        return result;
    }

    // -- Rebuilds the source or target tree context menu for the current selection.
    // -----------------------------------------------------------------
    void rebuildContextMenu(TabHost tab)
    {
        boolean sourceSide = tab == TabHost.SourceTree;
        Menu menu = sourceSide ? sourceMenu : targetMenu;
        TreeViewer tree = sourceSide ? sourceTree : targetTree;
        MenuItem[] items = menu.getItems();
        for (MenuItem item : items)
        {
            item.dispose();
        }
        ISelection selection = tree.getSelection();
        if (selection.isEmpty())
        {
            return;
        }
        if (!(selection instanceof IStructuredSelection))
        {
            return;
        }
        Object selected = ((IStructuredSelection)selection).getFirstElement();
        if (!(selected instanceof CollectionNode))
        {
            return;
        }

        CollectionNode node = (CollectionNode)selected;
        // Source collections are looked up by source and target collections by target, because a
        // row stores one collection per side.
        TreeComparisonRow row = sourceSide ? comparisonSet.getModel().findBySource(node) : comparisonSet.getModel().findByTarget(node);

        // Build menu items
        ToggleButton configure = new ToggleButton(menu, SWT.NONE);
        configure.setText("&Configure...");
        configure.setEnabled(row != null);
        configure.addSelectionListener(new ConfigureItemListener(this, row));

        new MenuItem(menu, SWT.SEPARATOR);

        ToggleButton remove = new ToggleButton(menu, SWT.NONE);
        remove.setText("R&emove from comparison list");
        remove.setEnabled(row != null);
        remove.addSelectionListener(new RemoveItemListener(this, row));

        menu.setDefaultItem(configure);
    }

    // -- Completes opening a new tab: registers its saved task and shows its current state.
    // -----------------------------------------------------------------
    private void finishOpen()
    {
        if (taskForm.getTaskId() != null)
        {
            OpenTaskRegistry.getInstance().register(this, taskForm.getTaskId());
        }
        refreshView();
    }

    // -- Refreshes both trees, the comparison table and the connector lines after a change.
    // -----------------------------------------------------------------
    private void refreshView()
    {
        sourceTree.refresh();
        targetTree.refresh();
        comparisonSet.getModel().refreshViewer(comparisonViewer);
        canvas.redraw();
    }

    /**
     * Returns true without asking when there are no unsaved changes. Otherwise it returns the
     * user's answer to the discard question.
     */
    private boolean confirmDiscard()
    {
        return !unsavedChanges || MessageDialog.openQuestion(getShell(), "Unsaved changes",
            "This comparison task has unsaved changes. Close it and discard them?");
    }

    /**
     * Adds the asterisk only on the change from clean to dirty, so repeated edits do not stack
     * asterisks. If the tab item is already disposed, the flag is still set, but the early return
     * skips refreshView.
     */
    private void markUnsaved()
    {
        if (!unsavedChanges)
        {
            unsavedChanges = true;
            ComboField tab = tabItemRef.getTabItem();
            if (WidgetUtils.isDisposed(tab))
            {
                return;
            }
            tab.setText(tab.getText() + "*");
        }
        refreshView();
    }
    
    @Override
    public void markChanged()
    {
        markUnsaved();
    }

    // -- Opens a connection asynchronously via the connection manager.
    // -----------------------------------------------------------------
    private ListenableFuture<Connection2> connectAsync(MongoConnectionInfo source)
    {
        // Opens the connection with the edit-task origin and a callback object built with this
        // tab. The future completes off the UI thread.
        return ConnectionManager.getInstance().connectAsync(source,
            ConnectionOrigin.CONNECT_EDIT_TASK, new NoteTreeView(this));
    }

    private void connectThen(MongoConnectionInfo source, Consumer<Connection2> callback)
    {
        // Uses a no-op cancel callback, so a failed or cancelled connect simply adds nothing.
        connectThen(source, callback, () -> {});
    }

    /**
     * Posts to the UI thread, then starts a new single-thread executor per call. The executor
     * blocks on future.get, so the UI thread never waits. The result returns to the UI thread: a
     * null connection runs cancelCallback, a connection runs callback, and any exception also runs
     * cancelCallback. shutdown lets the one submitted task finish and then ends the thread.
     */
    private void connectThen(MongoConnectionInfo source, Consumer<Connection2> callback,
                             Runnable cancelCallback)
    {
        WidgetUtils.asyncExec(this, () -> {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(() -> {
                try
                {
                    Connection2 connection = connectAsync(source).get();
                    WidgetUtils.asyncExec(this, () -> {
                        if (connection == null)
                        {
                            cancelCallback.run();
                        }
                        else
                        {
                            callback.accept(connection);
                        }
                    });
                }
                catch (Exception e)
                {
                    WidgetUtils.asyncExec(this, () -> cancelCallback.run());
                }
            });
            executor.shutdown();
        });
    }

    // -- Builds the task form and its toolbar.
    // -----------------------------------------------------------------
    private void buildSetupPanel(Composite parent, SavedTask task)
    {
        Composite form = new Composite(parent, SWT.NONE);
        form.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        form.setLayout(GridLayoutBuilder.defaults()
            .margins(8, 5)
            .build());

        // A null task means a new, unsaved tab, so the id, name and origin id all start as null.
        UUID taskId = (task != null) ? task.getId() : null;
        String name = (task != null) ? task.getName() : null;
        UUID originTaskId = (task != null) ? task.getOriginId() : null;
        taskForm = new CancelListener().taskId(taskId)
            .taskName(name)
            .originTaskId(originTaskId)
            .taskType(ImportType.DCS)
            .validator(this::validateState)
            .shell(getShell())
            .saveHandler((n, overwrite) -> {
                List<UUID> sourceIds = new ArrayList<>();
                for (Connection2 con : sourceConnections)
                {
                    sourceIds.add(con.getId());
                }
                comparisonSet.getModel().setSourceConnectionIds(sourceIds);
                List<UUID> targetIds = new ArrayList<>();
                for (Connection2 con : targetConnections)
                {
                    targetIds.add(con.getId());
                }
                comparisonSet.getModel().setTargetConnectionIds(targetIds);

                return new SavedTask(n, (ComparisonSet)comparisonSet.copy());
            })
            .onSaved(s -> {
                ComboField tab = tabItemRef.getTabItem();
                if (!WidgetUtils.isDisposed(tab))
                {
                    tab.setText(s.getName());
                }
                unsavedChanges = false;
                OpenTaskRegistry.getInstance().register(ComparisonTab.this, s.getId());
                refreshView();
            })
            .runHandler(() -> {
                if (!AppInfo.checkFeature(getShell(),
                    EditionFeature.COMPARE_AND_SYNC))
                {
                    return;
                }
                boolean enableComparisons = true;
                // A missing model or row list counts as zero rows.
                int comparisonsCount = (comparisonSet.getModel() != null
                    && comparisonSet.getModel().getRows() != null)
                    ? comparisonSet.getModel().getRows().size()
                    : 0;
                String warningKey = "ComparisonTab_many_comparisons_at_once_warning";
                if (comparisonsCount > 20
                    && AppSettings.getInstance().getPreferences().getRememberedChoice(warningKey) < 0)
                {
                    enableComparisons = Dialogs.openRememberedChoice(getShell(),
                        "High number of comparisons",
                        "You're about to compare " + comparisonsCount
                        + " collection pairs at once. That many comparisons could cause "
                        + AppInfo.getName()
                        + " to run out of memory if the collections are very large and/or your computer has a limited amount of RAM."
                        + "\n\n" + "Do you want to proceed anyway?",
                        MessageDialog.QUESTION,
                        warningKey,
                        new String[]{ "Yes, run comparisons", IDialogConstants.CANCEL_LABEL }, 0, 1) == 0;
                }
                else
                {
                    enableComparisons = ComparisonLimits.confirm(getShell(),
                        comparisonsCount, CollectionView.JOB_EXECUTION);
                }
                if (enableComparisons)
                {
                    // The runner receives the live connection lists and model, not copies.
                    Editor editor = Editor.forShell(getShell());
                    runner.startComparison(sourceConnections,
                        targetConnections, comparisonSet.getModel(), editor);
                }
            })
            .unsavedChanges(() -> unsavedChanges)
            .tabItem(tabItemRef)
            .closeHandler(this::canClose)
            .addConnectionHandler(this::addConnectionFromExplorer)
            .build();
        
        // The Connect button only forwards to taskForm.connect. ConnectionFilter then builds the
        // toolbar with save and run shown, wired to the task form.
        List<ToolbarItem> toolbarItems = new ArrayList<>();
        toolbarItems.add(new ToolbarItem("Connect",
            IconFactory.getImage(IconName.Connect),
            selection -> { 
                taskForm.connect();
        }));
        toolbarItems.add(new ToolbarItem());
        ConnectionFilter filter = new ConnectionFilter().showSave()
            .showRun()
            .items(toolbarItems);
        filter.create(form, 0, taskForm);
    }

    /**
     * Connects the entry selected in the explorer tree. When that connection's id is already on
     * either side, it shows an error and closes the connection. Otherwise it uses only the
     * connection's info to open two fresh connections, one per side. The explorer's own connection
     * is not added to either list.
     */
    private void addConnectionFromExplorer()
    {
        Connection2 connection = TabOpener.getInstance().getViewTree().connectSelected(true);
        if (connection == null)
        {
            return;
        }
        boolean existed = false;
        boolean isTarget = false;
        for (Connection2 src : sourceConnections)
        {
            if (src.getId().equals(connection.getId()))
            {
                existed = true;
                isTarget = false;
                break;
            }
        }
        for (Connection2 tgt : targetConnections)
        {
            if (tgt.getId().equals(connection.getId()))
            {
                existed = true;
                isTarget = true;
                break;
            }
        }
        if (existed || isTarget)
        {
            WidgetUtils.runInUi(() -> MessageDialog.openError(getShell(),
                "Connection already exists", "Could not add the selected connection to the connections list, as it already exists."));
            connection.close();
            return;
        }

        // Counts down once per side, on the UI thread, after the root node has been added. The
        // restore task therefore starts only once both trees show the new connection.
        CountDownLatch latch = new CountDownLatch(2);
        MongoConnectionInfo ci = connection.getConnectionInfo();
        BackgroundTask connectToNewSourceNode = new BackgroundTask(() -> {
            connectThen(ci, con -> {
                sourceConnections.add(con);
                WidgetUtils.asyncExec(this, () -> {
                    addConnectionNode(con, true);
                    latch.countDown();
                });
            });
        }, "ComparisonTab::connectToNewSourceNode");
        BackgroundTask connectToNewTargetNode = new BackgroundTask(() -> {
            connectThen(ci, con -> {
                targetConnections.add(con);
                WidgetUtils.asyncExec(this, () -> {
                    addConnectionNode(con, false);
                    latch.countDown();
                });
            });
        }, "ComparisonTab::connectToNewTargetNode");

        BackgroundTask restoreComparisonsNewNode = new BackgroundTask(() -> {
            try
            {
                latch.await();

                WidgetUtils.asyncExec(this, () -> {
                    refreshView();
                });

                // With no rows there is nothing to restore after the refresh. Otherwise every row
                // end is loaded before restoreItems rebinds the rows to tree items.
                int comparisonsCount = comparisonSet.getModel().getRows().size();
                if (comparisonsCount > 0)
                {
                    // Load trees asynchronously
                    CountDownLatch pool = new CountDownLatch(comparisonsCount * 2);
                    loadComparisons(pool);
                    pool.await();

                    WidgetUtils.asyncExec(this, () -> {
                        comparisonSet.getModel().restoreItems(sourceTree, targetTree, comparisonViewer, canvas);
                        refreshView();
                    });
                }
            }
            catch (InterruptedException e)
            {
                Logger.debug(e, "ComparisonTab::restoreComparisonsNewNode");
            }
        }, "ComparisonTab::restoreComparisonsNewNode");
        
        // Both connects and the waiting task run in parallel. The waiting task blocks on latch, so
        // starting it last changes nothing.
        connectToNewSourceNode.start();
        connectToNewTargetNode.start();
        restoreComparisonsNewNode.start();
    }

    // -- Builds the source and target tree sections.
    private void buildTrees(Composite parent, boolean dragMode, MongoConnectionInfo source, ConnectionNode2 node)
    {
        // Tree headers
        headerPanel = new Composite(parent, SWT.NONE);
        headerPanel.addFocusListener(focusListener);
        headerPanel.setLayout(GridLayoutBuilder.defaults()
            .numColumns(3)
            .spacing(0, LayoutConstants.getSpacing().x)
            .extendedMargins(8, 8, 5, 0)
            .build());
        headerPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        Label leftHeader = new Label(headerPanel, SWT.NONE);
        leftHeader.setText("Source connection(s):");
        leftHeader.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        // Empty label that fills the middle column above the canvas, so the target header lines up
        // with the target tree.
        new Label(headerPanel, SWT.NONE); // spacer matching drop hint column
        Label rightHeader = new Label(headerPanel, SWT.NONE);
        rightHeader.setText("Target connection(s):");
        rightHeader.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        // Source tree
        sourcePane = new Composite(headerPanel, SWT.NONE);
        sourcePane.addFocusListener(focusListener);
        sourcePane.setLayout(GridLayoutBuilder.swtDefaults()
            .margins(0, 0)
            .build());
        sourcePane.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        Tree srcWidget = (Tree)WidgetFactory.TREE
            .create(sourcePane);
        srcWidget.setLinesVisible(false);
        if (ThemeSettings.INSTANCE.isDarkTheme())
        {
            // In the dark theme, the first EraseItem listener installed by the widget factory is
            // replaced. The [0] index requires the factory to have installed at least one such
            // listener.
            srcWidget.removeListener(SWT.EraseItem, srcWidget.getListeners(SWT.EraseItem)[0]);
            srcWidget.addListener(SWT.EraseItem, new OptionsPage(this));
        }
        else
        {
            srcWidget.addListener(SWT.EraseItem, new SourceTreeEventListener(this));
        }
        sourceTree = new TreeItemAwareTree(srcWidget);
        sourceTree.getTree().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        TreeContentProvider srcContent = new TreeContentProvider(sourceTree);
        sourceTree.setContentProvider(srcContent);
        sourceTree.setLabelProvider(new DelegatingStyledCellLabelProvider(new TreeNodeLabelProvider()));
        // New root nodes show two levels expanded by default.
        sourceTree.setAutoExpandLevel(2);
        if (!dragMode)
        {
            // The callback runs later on the UI thread, after setInput below has bound
            // sourceNodes, so the new root appears on refresh. When the new root holds the
            // connection that was passed in, the tree expands to node and selects it.
            connectThen(source, con -> {                    
                sourceConnections.add(con);
                WidgetUtils.asyncExec(this, () -> {
                    ConnectionNode rootNode = addConnectionNode(con, true);
                    if (source != null && source.equals(rootNode.getConnection().getConnectionInfo()))
                    {
                        expandToSelection(sourceTree, node, rootNode);
                    }
                    refreshView();
                });
            });
        }
        sourceTree.setInput(sourceNodes);
        sourceMenu = new Menu(sourceTree.getTree());
        sourceTree.getTree().setMenu(sourceMenu);
        sourceTree.getTree().addFocusListener(focusListener);

        installDoubleClickExpand(sourceTree);

        // Double buffering avoids flicker, since the canvas redraws on every scroll, key and
        // expand event. The width hint of 180 fixes the canvas column width.
        canvas = new Composite(headerPanel, SWT.DOUBLE_BUFFERED);
        canvas.setLayoutData(GridDataBuilder.fillDefaults().hint(180, -1).build());
        canvas.setLayout(GridLayoutBuilder.defaults()
            .build());
        // The label is centred in the canvas and wraps. It is disposed once a comparison exists.
        hintLabel = new Label(canvas, SWT.CENTER | SWT.WRAP);
        hintLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).build());
        hintLabel.setText("\u2192\nDrag and drop source collection onto target collection to add to the comparison\n\nOnce added, right click the collection on either side or on the row below to edit");

        // Target tree
        targetPane = new Composite(headerPanel, SWT.NONE);
        targetPane.setLayout(
            GridLayoutBuilder.swtDefaults()
                .margins(0, 0)
                .build()
        );
        targetPane.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        Tree targetWidget = (Tree)WidgetFactory.TREE
            .create(targetPane);
        targetWidget.setLinesVisible(false);
        if (ThemeSettings.INSTANCE.isDarkTheme())
        {
            targetWidget.removeListener(SWT.EraseItem, targetWidget.getListeners(SWT.EraseItem)[0]);
            targetWidget.addListener(SWT.EraseItem, new DocsTableViewStateConverter(this));
        }
        else
        {
            targetWidget.addListener(SWT.EraseItem, new TargetTreeEventListener(this));
        }
        targetTree = new TreeItemAwareTree(targetWidget);
        targetTree.getTree().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        TreeContentProvider targetContent = new TreeContentProvider(targetTree);
        targetTree.setContentProvider(targetContent);
        targetTree.setLabelProvider(new DelegatingStyledCellLabelProvider(new TreeNodeLabelProvider()));
        // Same setup as the source tree: auto-expand two levels, then connect source when dragMode
        // is false.
        targetTree.setAutoExpandLevel(2);
        if (!dragMode)
        {
            connectThen(source, con -> {
                targetConnections.add(con);
                WidgetUtils.asyncExec(this, () -> {
                    ConnectionNode rootNode = addConnectionNode(con, false);
                    if (source != null && source.equals(rootNode.getConnection().getConnectionInfo()))
                    {
                    }
                    refreshView();
                });
            });
        }
        targetTree.setInput(targetNodes);
        targetMenu = new Menu(targetTree.getTree());
        targetTree.getTree().setMenu(targetMenu);
        targetTree.getTree().addFocusListener(focusListener);

        installDoubleClickExpand(targetTree);
    }

    @Override
    public SaveTaskForm getTaskForm()
    {
        return taskForm;
    }

    /** Opens, in a tab of its own, the saved comparison task that the user picks. */
    @Override
    public void loadTask()
    {
        // Lists only compare-and-sync tasks. chosen is a one-element array because the anonymous
        // dialog's listener cannot assign a local variable. The task opens only when OK (index 0)
        // was pressed and an entry was selected. It opens in a new tab through TabOpener, not in
        // this one.
        List<TaskEntry> tasks = TaskStore.getInstance().getTasks().stream()
            .filter(task -> task.getTaskType() == ImportType.DCS).toList();
        int[] chosen = { -1 };
        MessageDialog dialog = new MessageDialog(getShell(), "Load task", null, "Saved comparison tasks:",
            MessageDialog.NONE, 0, IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL)
        {
            @Override
            protected Control createCustomArea(Composite parent)
            {
                org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
                tasks.forEach(task -> list.add(task.getName()));
                list.addListener(SWT.Selection, e -> chosen[0] = list.getSelectionIndex());
                return list;
            }
        };
        if (dialog.open() == 0 && chosen[0] >= 0)
        {
            TabOpener.getInstance().openComparisonTask((SavedTask)tasks.get(chosen[0]), Editor.forShell(getShell()).getFocusedControl());
        }
    }

    @Override
    public void saveTask()
    {
        taskForm.save();
    }

    @Override
    public void saveTaskAs()
    {
        taskForm.saveAs();
    }

    /**
     * Double-clicking toggles expansion of the first selected element. The canvas redraw is posted
     * asynchronously so it runs after the tree has laid out the changed items, and the lines use
     * their new bounds.
     */
    private void installDoubleClickExpand(TreeViewer viewer)
    {
        viewer.getTree().addListener(SWT.MeasureItem, event -> {
        });
        viewer.addDoubleClickListener(event -> {
            IStructuredSelection selection =(IStructuredSelection)event.getSelection();
            if (selection != null && !selection.isEmpty())
            {
                Object lastSelected = selection.getFirstElement();
                viewer.setExpandedState(lastSelected, !viewer.getExpandedState(lastSelected));
                WidgetUtils.asyncExec(canvas, () -> canvas.redraw());
                return;
            }
        });
    }

    /**
     * Returns null and adds nothing for a null connection. Otherwise the new root node joins the
     * viewer's input list. Refresh and relayout happen only when the pane and the canvas are still
     * alive, since connection callbacks can arrive after the tab is closed. The caller receives
     * the node to compare against its own connection info.
     */
    private ConnectionNode addConnectionNode(Connection2 connection, boolean isSource)
    {
        if (connection == null)
        {
            return null;
        }
        List<ConnectionNode> nodes = isSource ? sourceNodes : targetNodes;
        TreeViewer tree = isSource ? sourceTree : targetTree;
        Composite parent = isSource ? sourcePane : targetPane;
        ConnectionNode rootNode = ConnectionNode.of(connection);
        nodes.add(rootNode);
        if (tree != null && !WidgetUtils.isDisposed(parent) && !WidgetUtils.isDisposed(canvas))
        {
            tree.refresh();
            parent.layout();
            canvas.redraw();
        }
        return rootNode;
    }

    /**
     * A null node clears the selection. A database is found by name under the root, then expanded
     * and selected on the UI thread. For a collection, the database name is taken from its
     * grandparent, the database's collections are loaded, and the collection is found by name and
     * selected. Anything not found is logged as a warning, and errors are logged.
     */
    private void expandToSelection(TreeViewer treeViewer, ConnectionNode2 node,
        ConnectionNode possibleRootNode)
    {
        if (node == null)
        {
            treeViewer.setSelection(StructuredSelection.EMPTY);
            return;
        }
        Connection2 connection = possibleRootNode.getConnection();
        Consumer<Throwable> onErrorConsumer = Logger::error;
        Consumer<DatabaseNode> onSuccessConsumer = (sourceDatabaseNode) -> {
            if (!(node instanceof CollectionNode))
            {
                return;
            }
            if (!sourceDatabaseNode.isLoaded())
            {
                sourceDatabaseNode.load((opts) -> {});
            }

            CollectionNode treeNode = sourceDatabaseNode.findCollection(node.getName());
            if (treeNode == null)
            {
                Logger.warn(String.format("Collection: %s could not be found in connection: %s",
                    node.getName(), sourceDatabaseNode.getName()));
                return;
            }

            WidgetUtils.runInUi(() -> {
                if (WidgetUtils.isDisposed(treeViewer.getTree()))
                {
                    return;
                }
                treeViewer.expandToLevel(treeNode, 0);
                treeViewer.setSelection(new StructuredSelection(treeNode));
            });
        };

        try
        {
            if (node instanceof DatabaseNode)
            {
                DatabaseNode treeNode = possibleRootNode.findDatabase(node.getName());
                if (treeNode == null)
                {
                    Logger.warn(String.format("Database: %s could not be found in connection: %s",
                        node.getName(), connection.getConnectionInfo().getDisplayString()));
                    return;
                }

                WidgetUtils.runInUi(() -> {
                    if (WidgetUtils.isDisposed(treeViewer.getTree()))
                    {
                        return;
                    }
                    treeViewer.expandToLevel(treeNode, 0);
                    treeViewer.setSelection(new StructuredSelection(treeNode));
                });
                
                return;
            }
            if (!(node instanceof CollectionNode))
            {
                return;
            }
            String databaseName = node.getParent().getParent().getName();
            DatabaseNode sourceDatabaseNode = possibleRootNode.findDatabase(databaseName);
            if (sourceDatabaseNode != null)
            {
                connection.loadCollections(databaseName, (error) -> {
                    if (error != null)
                    {
                        onErrorConsumer.accept(error);
                    }
                    else
                    {
                        onSuccessConsumer.accept(sourceDatabaseNode);
                    }
                });
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    // -- Validates the comparison task state before saving.
    // -----------------------------------------------------------------
    private List validateState()
    {
        List errors = new ArrayList<>();
        if (sourceConnections.isEmpty())
        {
            errors.add("You must specify at least one source connection.");
        }
        for (Connection2 c : sourceConnections)
        {
            if (ConnectionManager.getInstance().findConnection(c.getId()) == null)
            {
                errors.add("The source connection "
                + c.getLabel()
                + " set for this Data Compare & Sync operation is no longer saved in the Connection Manager. Please select a valid MongoDB source connection.");
            }
        }
        if (targetConnections.isEmpty())
        {
            errors.add("You must specify at least one target connection.");
        }
        for (Connection2 c : targetConnections)
        {
            if (ConnectionManager.getInstance().findConnection(c.getId()) == null)
            {
                errors.add("The target connection "
                + c.getLabel()
                + " set for this Data Compare & Sync operation is no longer saved in the Connection Manager. Please select a valid MongoDB target connection.");
            }
        }
        if (comparisonSet.getModel() == null || comparisonSet.getModel().getRows().isEmpty())
        {
            errors.add("You must define at least one comparison.");
        }
        return errors;
    }

    // -- Shows the overview panel, maximizing the trees in the splitter.
    // -----------------------------------------------------------------
    final void showOverview()
    {
        splitter.setMaximizedControl(headerPanel);
        ((GridData)overviewPanel.getLayoutData()).exclude = false;
        overviewPanel.setVisible(true);
        layout(true, true);
    }

    /**
     * Reverses showOverview: both splitter children are visible again, and the overview bar is
     * both excluded from layout and hidden.
     */
    final void hideOverview()
    {
        splitter.setMaximizedControl(null);
        ((GridData)overviewPanel.getLayoutData()).exclude = true;
        overviewPanel.setVisible(false);
        layout(true, true);
    }

    /**
     * Builds the bar that appears while the table is collapsed. The container, the title and the
     * collapse item each get their own listener, built with this tab.
     */
    private void buildOverviewBar(Composite parent)
    {
        overviewPanel = new Composite(parent, SWT.NONE);
        overviewPanel.setLayout(GridLayoutBuilder.defaults()
            .margins(8, 8)
            .build());
        overviewPanel.setLayoutData(GridDataBuilder.fillDefaults().build());

        Composite barContainer = new Composite(overviewPanel, SWT.BORDER);
        barContainer.setLayout(GridLayoutBuilder.swtDefaults()
            .numColumns(2)
            .build());
        barContainer.setLayoutData(GridDataBuilder.swtDefaults()
            .grab(true, false)
            .align(SWT.FILL, SWT.CENTER)
            .build());
        barContainer.addMouseListener(new OverviewMouseListener(this));

        Label title = new Label(barContainer, SWT.NONE);
        title.setLayoutData(GridDataBuilder.swtDefaults()
            .grab(true, false)
            .align(SWT.CENTER, SWT.CENTER)
            .build());
        title.setText("Comparison overview");
        title.addMouseListener(new OverviewLabelListener(this));

        ToolBar collapseBar = (ToolBar)WidgetFactory.SMALL_TOOLBAR
            .create(barContainer);
        ToolItem collapseItem = new ToolItem(collapseBar, SWT.PUSH);
        collapseItem.setImage(IconFactory.getImage(IconName.CollapseUp));
        collapseItem.addSelectionListener(new CollapseListener(this));
    }
    
    // -- Builds the expandable comparison overview table with column headers and action buttons.
    // -----------------------------------------------------------------
    private void buildComparisonTable(Composite parent)
    {
        Composite wrapper = new Composite(parent, SWT.NONE);
        wrapper.setLayout(GridLayoutBuilder.fillDefaults()
            .extendedMargins(8, 8, 0, 8)
            .build());
        wrapper.setLayoutData(GridDataBuilder.fillDefaults().build());

        Composite container = new Composite(wrapper, SWT.BORDER);
        container.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        container.setLayout(GridLayoutBuilder.fillDefaults().build());

        // Title bar
        Composite titleBar = new Composite(container, SWT.NONE);
        titleBar.setLayoutData(GridDataBuilder.swtDefaults()
            .grab(true, false)
            .align(SWT.FILL, SWT.CENTER)
            .build());
        titleBar.setLayout(GridLayoutBuilder.swtDefaults()
            .numColumns(2)
            .build());
        titleBar.addMouseListener(new ExpandBarMouseListener(this));
        Label title = new Label(titleBar, SWT.NONE);
        title.setLayoutData(GridDataBuilder.swtDefaults()
            .grab(true, false)
            .align(SWT.CENTER, SWT.CENTER)
            .build());
        title.setText("Comparison overview");
        title.addMouseListener(new ExpandLabelListener(this));
        ToolBar collapseBar = (ToolBar)WidgetFactory.SMALL_TOOLBAR
            .create(titleBar);
        ToolItem collapseItem = new ToolItem(collapseBar, SWT.PUSH);
        collapseItem.setImage(IconFactory.getImage(IconName.ExpandDown));
        collapseItem.addSelectionListener(new ExpandSelectionListener(this));

        WidgetUtils.addSeparator(container);

        // Header buttons
        Composite headerButtons = new Composite(container, SWT.NONE);
        headerButtons.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        headerButtons.setLayout(GridLayoutBuilder.defaults()
            .margins(5, 5)
            .build());
        ToolBar actions = (ToolBar)WidgetFactory.TOOLBAR
            .create(headerButtons);
        ToolItem configureItem = new ToolItem(actions, SWT.PUSH);
        configureItem.setImage(IconFactory.getImage(IconName.CogWheel));
        configureItem.setText("&Configure");
        configureItem.addSelectionListener(new ConfigureListener(this));
        configureItem.setEnabled(false);

        ToolItem removeItem = new ToolItem(actions, SWT.PUSH);
        removeItem.setImage(IconFactory.getImage(IconName.Delete));
        removeItem.setText("R&emove");
        removeItem.addSelectionListener(new RemoveListener(this));
        removeItem.setEnabled(false);

        WidgetUtils.addSeparator(container);

        Composite tableHolder = new Composite(container, SWT.NONE);
        tableHolder.setLayout(GridLayoutBuilder.defaults().build());
        tableHolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());

        // Table widget; columns and viewer are built below
        comparisonTable = Platform.isWindows() && ThemeSettings.INSTANCE.isDarkTheme()
            ? (Table)WidgetFactory.THEMED_TABLE.create(tableHolder)
            : (Table)WidgetFactory.TABLE.create(tableHolder);
        // initTableListeners must run first, because attachTableListeners installs the listener
        // fields it creates.
        initTableListeners();
        attachTableListeners();
        comparisonTable.addFocusListener(focusListener);

        // Column order follows creation order, so the With column (col5) is the fourth column even
        // though its variable is numbered 5.
        TableColumn col1 = new TableColumn(comparisonTable, SWT.NONE);
        col1.setText("Source server");
        TableColumn col2 = new TableColumn(comparisonTable, SWT.NONE);
        col2.setText("Source database");
        TableColumn col3 = new TableColumn(comparisonTable, SWT.NONE);
        col3.setText("Source collection");
        TableColumn col5 = new TableColumn(comparisonTable, SWT.NONE);
        col5.setText("With");
        col5.setAlignment(SWT.CENTER);
        TableColumn col4 = new TableColumn(comparisonTable, SWT.NONE);
        col4.setText("Target server");
        TableColumn col6 = new TableColumn(comparisonTable, SWT.NONE);
        col6.setText("Target database");
        TableColumn col7 = new TableColumn(comparisonTable, SWT.NONE);
        col7.setText("Target collection");

        // Weights 3,3,3,1,3,3,3 sum to 19: the With column gets 1/19 of the width, about 5
        // percent, and each other column 3/19, about 16 percent. TableColumnLayout replaces the
        // GridLayout set earlier, and it must be the holder's layout for the weights to apply.
        TableColumnLayout layout = new TableColumnLayout();
        layout.setColumnData(col1, new ColumnWeightData(3));
        layout.setColumnData(col2, new ColumnWeightData(3));
        layout.setColumnData(col3, new ColumnWeightData(3));
        layout.setColumnData(col5, new ColumnWeightData(1));
        layout.setColumnData(col4, new ColumnWeightData(3));
        layout.setColumnData(col6, new ColumnWeightData(3));
        layout.setColumnData(col7, new ColumnWeightData(3));
        tableHolder.setLayout(layout);

        // Viewer with one label provider per column
        comparisonViewer = new TableViewer(comparisonTable);
        TableViewerColumn sourceServer = new TableViewerColumn(comparisonViewer, col1);
        QueryContext sourceServerAccess = new QueryContext(this);
        sourceServer.setLabelProvider(new DelegatingStyledCellLabelProvider(sourceServerAccess));
        TableViewerColumn sourceDatabase = new TableViewerColumn(comparisonViewer, col2);
        SourceDatabaseLabelProvider sourceConnection = new SourceDatabaseLabelProvider(this);
        sourceDatabase.setLabelProvider(new DelegatingStyledCellLabelProvider(sourceConnection));
        TableViewerColumn sourceCollection = new TableViewerColumn(comparisonViewer, col3);
        CollectionLabelProvider sourceCollectionAccess = new CollectionLabelProvider(this);
        sourceCollection.setLabelProvider(new DelegatingStyledCellLabelProvider(sourceCollectionAccess));
        TableViewerColumn connectorCollection = new TableViewerColumn(comparisonViewer, col5);
        ArrowLabelProvider connectorCollectionAccess = new ArrowLabelProvider(this);
        connectorCollection.setLabelProvider(new DelegatingStyledCellLabelProvider(connectorCollectionAccess));
        TableViewerColumn targetServer = new TableViewerColumn(comparisonViewer, col4);
        DocumentLabelProvider targetServerAccess = new DocumentLabelProvider(this);
        targetServer.setLabelProvider(new DelegatingStyledCellLabelProvider(targetServerAccess));
        TableViewerColumn targetDatabase = new TableViewerColumn(comparisonViewer, col6);
        TargetLabelProvider targetConnection = new TargetLabelProvider(this);
        targetDatabase.setLabelProvider(new DelegatingStyledCellLabelProvider(targetConnection));
        TableViewerColumn targetCollection = new TableViewerColumn(comparisonViewer, col7);
        MetadataLabelProvider targetCollectionAccess = new MetadataLabelProvider(this);
        targetCollection.setLabelProvider(new DelegatingStyledCellLabelProvider(targetCollectionAccess));
        tableMenu = new Menu(comparisonViewer.getTable());
        comparisonViewer.getTable().setMenu(tableMenu);
        comparisonViewer.setContentProvider(ArrayContentProvider.getInstance());
        // The viewer takes the model's row list directly through ArrayContentProvider.
        // refreshViewer is then used to show changes.
        comparisonViewer.setInput(comparisonSet.getModel().getRows());

        ContextMenuListener menuHandler = new ContextMenuListener(this);
        tableMenu.addMenuListener(menuHandler);

        // Configure is enabled only for a valid first selected row. Remove is enabled for any
        // selection. An empty selection disables both.
        comparisonViewer.addSelectionChangedListener(e -> {
           IStructuredSelection selected = (IStructuredSelection)comparisonViewer.getStructuredSelection();
           if (!selected.isEmpty())
           {
               TreeComparisonRow eid = (TreeComparisonRow)selected.getFirstElement();
               configureItem.setEnabled(eid.isValid());
               removeItem.setEnabled(true);
           }
           else
           {
               configureItem.setEnabled(false);
               removeItem.setEnabled(false);
           }
        });
        
        comparisonTable.addMouseListener(new DocsViewBase(this));
        
        // The general remove command deletes the selected rows, and the open action opens the
        // first selected row.
        KeyBindings keyBindings = new KeyBindings();
        keyBindings.onCommand(CommandId.GENERAL_REMOVE_ITEM).perform(this::removeSelectedComparisons);
        keyBindings.on(ActionIdBinder.openId()).perform(this::openSelectedComparison);
        KeyListenerFactory.install(comparisonTable, keyBindings);
    }

    // -- Opens the comparison configuration window for the currently selected table row.
    // -----------------------------------------------------------------
    final void openSelectedComparison()
    {
        TableItem[] selection = comparisonTable.getSelection();
        if (ArrayUtils.isEmpty(selection))
        {
            return;
        }
        TreeComparisonRow row = (TreeComparisonRow)selection[0].getData();
        if (!row.isValid())
        {
            return;
        }
        
        openComparisonWindow(row);
    }

    /**
     * Finds the open connection on each side whose id matches the row's config. The panel opens at
     * once. Cached documents are set right away. Otherwise they load in the background and are
     * cached and set on the UI thread, unless the load is cancelled. markUnsaved runs after
     * panel.open() returns.
     */
    void openComparisonWindow(TreeComparisonRow row)
    {
        if (row == null)
        {
            return;
        }
        
        Connection2 sourceConnection = null;
        for (Connection2 connection : sourceConnections)
        {
            if (Objects.equals(connection.getId(), row.getSourceConfig().getConnectionId()))
            {
                sourceConnection = connection;
                break;
            }
        }
        
        Connection2 targetConnection = null;
        for (Connection2 connection : targetConnections)
        {
            if (Objects.equals(connection.getId(), row.getTargetConfig().getConnectionId()))
            {
                targetConnection = connection;
                break;
            }
        }
        
        assert sourceConnection != null;
        assert targetConnection != null;
        
        ExportPanel panel = new ExportPanel(comparisonTable.getShell(),
            row, sourceConnection.getConnectionInfo(), targetConnection.getConnectionInfo());

        if (documentCache.containsKey(row))
        {
            panel.setDocuments((Collection2)documentCache.get(row));
        }
        else
        {
            DocumentLoader loader = new DocumentLoader();
            loader.load(sourceConnection, row.getSourceConfig().getDatabaseName(),
                row.getSourceConfig().getCollectionName(), 3, true, (ma, canceled) -> {
                    if (canceled)
                    {
                        return;
                    }
                    else
                    {
                        WidgetUtils.asyncExec(this, () -> {
                            documentCache.put(row, ma);
                            panel.setDocuments(ma);
                        });
                    }
                });
        }
        
        panel.open();
        markUnsaved();
    }

    // -- Removes the selected comparison rows from the comparison model and refreshes the view.
    // -----------------------------------------------------------------
    final void removeSelectedComparisons()
    {
        // Only TreeComparisonRow elements are kept. Everything then goes through
        // removeComparisons.
        ISelection selection = comparisonViewer.getSelection();
        if (selection.isEmpty())
        {
            return;
        }
        if (!(selection instanceof IStructuredSelection))
        {
            return;
        }

        IStructuredSelection structuredSelection = (IStructuredSelection)selection;
        List<TreeComparisonRow> selected = new ArrayList<>();
        for (Object item : structuredSelection.toList())
        {
            if (item instanceof TreeComparisonRow)
            {
                selected.add((TreeComparisonRow)item);
            }
        }
        removeComparisons(selected);
    }

    /**
     * Wraps a single row so menu actions share removeComparisons with keyboard removal.
     */
    void removeComparison(TreeComparisonRow row)
    {
        List<TreeComparisonRow> rows = new ArrayList<>();
        rows.add(row);
        removeComparisons(rows);
    }

    /**
     * After the rows are removed, the selections in all three viewers are cleared and both trees
     * redrawn, so removed rows lose their colouring and their lines. markUnsaved then flags the
     * tab and refreshes.
     */
    private void removeComparisons(List<TreeComparisonRow> rows)
    {
        for (TreeComparisonRow item : rows)
        {
            comparisonSet.getModel().remove(item);
        }
        comparisonSet.getModel().refreshViewer(comparisonViewer);

        sourceTree.setSelection(null);
        targetTree.setSelection(null);
        comparisonViewer.setSelection(null);
        sourceTree.getTree().redraw();
        targetTree.getTree().redraw();
        canvas.redraw();
        markUnsaved();
    }

    /**
     * Wraps the model in a new set and then opens the given connections. restoreConnections binds
     * the rows to tree items once the connections and their collections have loaded.
     */
    public void replaceComparisonSet(List<MongoConnectionInfo> sources,
                                     List<MongoConnectionInfo> targets,
                                     ComparisonModel newSet)
    {
        comparisonSet = new ComparisonSet(newSet);
        restoreConnections(sources, targets);
    }

    final void flushTaskState()
    {
        // Stops the runner that startComparison was given.
        runner.stop();
    }

    @Override
    public void onAction(ActionInfo activedInfo)
    {
        // Passes the action to the unsaved-task handler only while there are unsaved changes.
        // Otherwise it ignores the action.
        if (unsavedChanges)
        {
            UnsavedTaskHandler.handle(this, activedInfo, taskForm);
        }
    }

    @Override
    public boolean canClose(boolean force)
    {
        if (force || confirmDiscard())
        {
            tabItemRef.getTabItem().dispose();
            return true;
        }
        return false;
    }

    /**
     * Opens every given connection and then restores the model's rows onto tree items. The row
     * count is taken before anything else, so the hint is disposed up front when rows exist.
     */
    private void restoreConnections(List<MongoConnectionInfo> sources, List<MongoConnectionInfo> targets)
    {
        int comparisonsCount = comparisonSet.getModel().getRows().size();
        if (comparisonsCount > 0)
        {
            // dispose of hintLabel
            hintLabel.dispose();
        }
        
        // One count per connection attempt, released by either the success or the cancel callback.
        // The waiting task therefore resumes after every attempt has finished. For example, 2
        // sources and 1 target give a count of 3. Empty lists give a count of 0, and await returns
        // at once.
        CountDownLatch latch = new CountDownLatch(sources.size() + targets.size());
        BackgroundTask connectToSource = new BackgroundTask(() -> {
            for (MongoConnectionInfo source : sources)
            {
                connectThen(source, con -> {
                    sourceConnections.add(con);
                    WidgetUtils.asyncExec(this, () -> {
                        addConnectionNode(con, true);
                        latch.countDown();
                    });
                }, latch::countDown);
            }
        }, "ComparisonTab::connectToSource");
        BackgroundTask connectToTarget = new BackgroundTask(() -> {
            for (MongoConnectionInfo target : targets)
            {
                connectThen(target, con -> {
                    targetConnections.add(con);
                    WidgetUtils.asyncExec(this, () -> {
                        addConnectionNode(con, false);
                        latch.countDown();
                    });
                }, latch::countDown);
            }
        }, "ComparisonTab::connectToTarget");
        BackgroundTask restoreComparisons = new BackgroundTask(() -> {
            try
            {
                // Without rows there is nothing to bind, so the task ends without waiting.
                if (comparisonsCount > 0)
                {
                    latch.await();

                    // Load trees asynchronously
                    CountDownLatch pool = new CountDownLatch(comparisonsCount * 2);
                    loadComparisons(pool);
                    pool.await();

                    WidgetUtils.asyncExec(this, () -> {
                        comparisonSet.getModel().restoreItems(sourceTree, targetTree, comparisonViewer, canvas);
                        refreshView();
                    });
                }
            }
            catch (InterruptedException e)
            {
                Logger.debug(e, "ComparisonTab::restoreComparisons");
            }
        }, "ComparisonTab::restoreComparisons");
        
        // The restore task starts first but blocks on the latch, so the start order does not
        // matter.
        restoreComparisons.start();
        connectToSource.start();
        connectToTarget.start();        
    }

    // -- Begins async loading of all trees that have comparisons.
    // -----------------------------------------------------------------
    private void loadComparisons(CountDownLatch latch)
    {
        Consumer<Throwable> onError = e -> {
            latch.countDown();
            Logger.error(e);
        };

        TriConsumer<DatabaseNode, CollectionConfig, Boolean> onSuccess = (database, config, isSource) -> {
            TreeViewer tree = isSource ? sourceTree : targetTree;
            if (!database.isLoaded())
            {
                database.load((opts) -> {});
            }
            CollectionNode treeNode = database.findCollection(config.getCollectionName());
            if (treeNode == null)
            {
                Logger.warn(String.format("Collection: %s could not be found in connection: %s",
                    config.getCollectionName(), database.getConnection().getConnectionInfo().getName()));
                latch.countDown();
                return;
            }

            WidgetUtils.runInUi(() -> {
                if (WidgetUtils.isDisposed(tree.getTree()))
                {
                    latch.countDown();
                    return;
                }
                tree.expandToLevel(treeNode, 0);
                latch.countDown();
            });
        };

        List<CollectionConfig> sourceLatches = new ArrayList<>();
        List<CollectionConfig> targetLatches = new ArrayList<>();
        for (TreeComparisonRow row : comparisonSet.getModel().getRows())
        {
            // Starts at 2 and drops by one for each end whose connection has a root node. The
            // remainder is released immediately. For example, when only the source connection
            // opened, the source end is queued and the target end is released here.
            int count = 2;
            for (int i = 0; i < 2; i++)
            {
                CollectionConfig config = i == 0 ? row.getSourceConfig() : row.getTargetConfig();
                List<CollectionConfig> targets = i == 0 ? sourceLatches : targetLatches;
                List<ConnectionNode> nodes = i == 0 ? sourceNodes : targetNodes;
                for (ConnectionNode node : nodes)
                {
                    if (Objects.equals(config.getConnectionId(), node.getConnection().getId()))
                    {
                        targets.add(config);
                        count--;
                        break;
                    }
                }
            }
            for (int i = 0; i < count; i++)
            {
                latch.countDown();
            }
        }

        for (int i = 0; i < 2; i++)
        {
            List<CollectionConfig> targets = i == 0 ? sourceLatches : targetLatches;
            List<ConnectionNode> nodes = i == 0 ? sourceNodes : targetNodes;
            for (CollectionConfig config : targets)
            {
                ConnectionNode foundNode = null;
                for (ConnectionNode node : nodes)
                {
                    if (node.getConnection().getId().equals(config.getConnectionId()))
                    {
                        foundNode = node;
                    }
                }
                if (foundNode == null)
                {
                    Logger.error("Connection node was found to be empty.");
                    latch.countDown();
                    continue;
                }

                String databaseName = config.getDatabaseName();
                DatabaseNode foundDatabaseNode = foundNode.findDatabase(databaseName);
                if (foundDatabaseNode == null)
                {
                    Logger.warn(String.format("Database: %s could not be found in connection: %s",
                        databaseName, foundNode.getName()));
                    latch.countDown();
                    continue;
                }

                // A copy of i that the lambda can capture. 0 selects the source tree and 1 the
                // target tree.
                int ii = i;
                foundNode.getConnection().loadCollections(databaseName, (error) -> {
                    if (error != null)
                    {
                        onError.accept(error);
                    }
                    else
                    {
                        onSuccess.accept(foundDatabaseNode, config, ii == 0);
                    }
                });
            }
        }
    }

    /**
     * Builds the listeners that attachTableListeners chooses from. The Windows erase listener
     * fills selected rows with the list-selection colour, and other rows with the colour of the
     * row at the same index, so table order must match model order. Clearing SWT.FOREGROUND stops
     * the platform from drawing the cell contents itself.
     */
    public void initTableListeners()
    {
        lightThemeEraseListener = new ItemPaintListener(this);
        darkThemeEraseListener = new ItemEraseListener(this);
        windowsEraseListener = event -> {
            TableItem item = (TableItem) event.item;
            GC gc = event.gc;
            Rectangle bounds = event.getBounds();
            if ((event.detail & SWT.SELECTED) != 0)
            {
                gc.setBackground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
                gc.fillRectangle(bounds);
            }
            else
            {
                if (!comparisonSet.getModel().getRows().isEmpty())
                {
                    Color tableItemColor = comparisonSet.getModel().getRows().get(comparisonTable.indexOf(item)).getColor();
                    if (tableItemColor != null)
                    {
                        gc.setBackground(tableItemColor);
                        gc.fillRectangle(bounds);
                    }
                }
            }
            event.detail = event.detail & ~SWT.FOREGROUND;
        };
        // Separators fall at the running column-width sum minus one. For example, widths 100, 40,
        // 100 give separators at 99, 139 and 239. Each row also gets a 1-pixel bottom line, filled
        // with the table's foreground colour.
        gridLinePainter = event -> {
            List<Integer> separatorPositions = new ArrayList<>();
            int maxWidth = 0;
            for (int i = 0; i < comparisonTable.getColumnCount(); i++)
            {
                maxWidth += comparisonTable.getColumn(i).getWidth();
                separatorPositions.add(maxWidth - 1);
            }
            GC gc = event.gc;
            TableItem[] items = comparisonTable.getItems();
            for (TableItem item : items)
            {
                Rectangle bounds = item.getBounds();
                gc.setBackground(comparisonTable.getForeground());
                gc.fillRectangle(0, bounds.y + bounds.height - 1, maxWidth, 1);
                for (Integer xCoord : separatorPositions)
                {
                    gc.fillRectangle(xCoord, bounds.y, 1, bounds.height);
                }
            }
        };
        windowsPaintListener = new MenuDropdownListener(this);
    }
    
    /**
     * In the dark theme, the first existing EraseItem listener is removed before this tab adds its
     * own. On Windows, the first PaintItem listener is also replaced and grid lines are painted on
     * Paint. The light theme only adds its erase listener next to any that already exist.
     */
    public void attachTableListeners()
    {
        if (ThemeSettings.INSTANCE.isDarkTheme())
        {
            if (comparisonTable.getListeners(SWT.EraseItem).length > 0)
            {
                comparisonTable.removeListener(SWT.EraseItem,
                    comparisonTable.getListeners(SWT.EraseItem)[0]);                
            }
            
            if (Platform.isWindows())
            {
                comparisonTable.addListener(SWT.EraseItem, windowsEraseListener);
                if (comparisonTable.getListeners(SWT.PaintItem).length > 0)
                {
                    comparisonTable.removeListener(SWT.PaintItem,
                        comparisonTable.getListeners(SWT.PaintItem)[0]);
                }
                comparisonTable.addListener(SWT.PaintItem, windowsPaintListener);
                comparisonTable.addListener(SWT.Paint, gridLinePainter);
            }
            else
            {
                comparisonTable.addListener(SWT.EraseItem, darkThemeEraseListener);
            }
        }
        else
        {
            comparisonTable.addListener(SWT.EraseItem, lightThemeEraseListener);
        }
    }

    /**
     * Paints a specific item in the tree viewer.
     *
     * On Windows, hot and selected items get explicit colors; all other items
     * are colored by their comparisons.
     */
    void paintTreeItem(TabHost tab, Event event)
    {
        // The hot and selected branches apply only on Windows. On every other platform, all items
        // go straight to colorTreeItem.
        TreeItem item = (TreeItem)event.item;
        
        // Hot item hover
        if ((event.detail & SWT.HOT) != 0 && Platform.isWindows())
        {
            GC gc = event.gc;
            gc.setForeground(highlightColor);
            gc.fillRectangle(event.getBounds());
        }

        // Selection feedback
        if ((event.detail & SWT.SELECTED) != 0 && Platform.isWindows())
        {
            GC gc = event.gc;
            gc.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
            gc.setBackground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
            gc.fillRectangle(event.getBounds());
            // Clearing SELECTED stops the platform from drawing its own selection over the fill.
            event.detail &= ~SWT.SELECTED;
        }
        // hot tree item
        else if ((event.detail & SWT.HOT) != 0 && Platform.isWindows())
        {
            item.setForeground(item.getForeground());
        }
        // all other tree items
        else
        {
            colorTreeItem(tab, event);
        }
    }
    
    /**
     * Colors the calling tree item if comparisons are enabled on it:
     *
     * 1) If no comparisons are yet added resets the foreground/background colors
     *    to the tree's colors.
     * 2) If comparisons are added on the tree item level
     *    sets the background color according to it's comparison row.
     * 3) Otherwise, if collapsed collection/database level
     *    checks for sub-level items to apply foreground/background coloring.
     * 4) Resets the foreground/background colors for any other case.
     */
    private void colorTreeItem(TabHost tab, Event event)
    {
        // The map is rebuilt from every valid row on each erase event, keyed by this side's item.
        // The cost of painting one item therefore grows with the row count.
        Map<TreeItem, Color> treeItemColorMap = new HashMap<>();
        Tree tree = (tab == TabHost.SourceTree) ? sourceTree.getTree() : targetTree.getTree();
        TreeItem item = (TreeItem)event.item;
        if (comparisonSet.getModel().getRows().isEmpty())
        {
            item.setForeground(tree.getForeground());
            item.setBackground(tree.getBackground());
            return;
        }
        for (TreeComparisonRow eid : comparisonSet.getModel().getRows())
        {
            if (eid.isValid())
            {
                treeItemColorMap.put((tab == TabHost.SourceTree)
                    ? eid.getLeftItem() : eid.getRightItem(), eid.getColor());
            }
        }
        if (treeItemColorMap.containsKey(item))
        {
            item.setForeground(highlightColor);
            item.setBackground(treeItemColorMap.get(item));
        }
        else if (item.getParentItem() == null && !item.getExpanded() && !treeItemColorMap.isEmpty())
        {
            List<Color> databaseItemColors = new ArrayList<>();
            for (TreeItem server : item.getItems())
            {
                for (TreeItem database : server.getItems())
                {
                    for (TreeItem collection : database.getItems())
                    {
                        Color pendingColor = treeItemColorMap.get(collection);
                        if (pendingColor != null)
                        {
                            databaseItemColors.add(pendingColor);
                        }
                    }
                }
            }
            if (!databaseItemColors.isEmpty())
            {
                item.setForeground(highlightColor);
                item.setBackground(ColorFactory.blend(getDisplay(), databaseItemColors));
            }
        }
        else if (item.getItems().length > 0 && item.getParentItem() != null && item.getParentItem().getParentItem() == null && !item.getExpanded())
        {
            List<Color> databaseItemColors = new ArrayList<>();
            for (TreeItem db : item.getItems())
            {
                for (TreeItem collection : db.getItems())
                {
                    Color pendingColor = treeItemColorMap.get(collection);
                    if (pendingColor != null)
                    {
                        databaseItemColors.add(pendingColor);
                    }
                }
            }
            if (!databaseItemColors.isEmpty())
            {
                item.setForeground(highlightColor);
                item.setBackground(ColorFactory.blend(getDisplay(), databaseItemColors));
            }
        }
        else if (item.getItems().length > 0 && item.getParentItem() != null && item.getParentItem().getParentItem() != null && !item.getExpanded())
        {
            List<Color> databaseItemColors = new ArrayList<>();
            for (TreeItem collection : item.getItems())
            {
                Color pendingColor = treeItemColorMap.get(collection);
                if (pendingColor != null)
                {
                    databaseItemColors.add(pendingColor);
                }
            }
            if (!databaseItemColors.isEmpty())
            {
                item.setForeground(highlightColor);
                item.setBackground(ColorFactory.blend(getDisplay(), databaseItemColors));
            }
        }
        else
        {
            item.setForeground(tree.getForeground());
            item.setBackground(tree.getBackground());
        }
    }

    // -- Serializes the comparison tab state for persistence or transfer.
    // -----------------------------------------------------------------
    public final ComparisonTab2 toMap()
    {
        ComparisonTab2 parameters = new ComparisonTab2();

        List<String> sourceIds = new ArrayList<>();
        for (Connection2 c : sourceConnections)
        {
            sourceIds.add(c.getId().toString());
        }
        parameters.put("sourceConnectionIds", sourceIds);

        List<String> targetIds = new ArrayList<>();
        for (Connection2 c : targetConnections)
        {
            targetIds.add(c.getId().toString());
        }
        parameters.put("targetConnectionIds", targetIds);

        if (taskForm.getTaskName() != null)
        {
            parameters.put("name", taskForm.getTaskName());
        }

        if (taskForm.getTaskId() != null)
        {
            parameters.put("taskId", taskForm.getTaskId());
        }

        parameters.put("unsavedChanges", unsavedChanges);
        parameters.put("comparisonSet", comparisonSet.toMap());

        return parameters;
    }
    
    @Override
    public DocumentNode getState()
    {
        return toMap();
    }
}
