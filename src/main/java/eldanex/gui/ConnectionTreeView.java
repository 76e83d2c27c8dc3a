/*
 * Presents the open connections as a JFace tree of servers, databases, collections, views, GridFS
 * buckets, indexes, stored functions, users and roles, and turns selections in it into actions
 * carried out by the TabOpener window. The constructor attaches mouse, focus, selection, drag and
 * paint listeners, and installs key bindings that map command ids to methods which test the first
 * selected node's type. Each right-click rebuilds the context menu: populateMenu picks a builder
 * by the first node's type, and each builder reads a NodeState whose flags a matching
 * get...MenuState method computes from the whole selection and from the clipboard field. The copy
 * methods fill that clipboard and pasteItems reads it, so a copy must come before the matching
 * paste. Registered listener sets get refresh and change notices, and the top-level connection
 * nodes are saved with their expanded flags and restored through StateRegistry.
 */
package eldanex.gui;

import static t3.utils.actions.CommandId.*;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;
import t3.eldanex.gui.events.ConnectionTreeListener;
import t3.eldanex.gui.views.ItemView;
import app.utils.AppInfo;
import app.utils.DragDataRegistry;
import app.utils.EditionFeature;
import app.utils.ObjectDragSource;
import app.utils.Platform;
import t3.utils.keys.KeyBindings;
import t3.utils.keys.KeyListenerFactory;
import app.utils.connman.Connection2;
import app.utils.gui.Tooltip;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.preferences.PreferencesDialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.uuid.AppSettings;
import app.utils.uuid.ToolbarSetting;
import t3.utils.state.ArgumentMap;
import t3.utils.state.DocumentNode;
import t3.utils.state.RestorableComponent;
import t3.utils.state.StateRegistry;
import t3.utils.telemetry.Telemetry;
import t3.utils.tree.AbstractTreeView;
import t3.utils.tree.BucketNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.CollectionNode2;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.FunctionsNode;
import t3.utils.tree.GroupNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.folders.IndexesNode;
import t3.utils.tree.InfoNode;
import t3.utils.tree.RolesNode;
import t3.utils.tree.ServerContext;
import t3.utils.tree.ShellNode;
import t3.utils.tree.StoredFunctionNode;
import t3.utils.tree.SystemCollectionNode;
import t3.utils.tree.TableDataSource;
import t3.utils.tree.folders.BucketsFolder;
import t3.utils.tree.folders.CollectionsFolder;
import t3.utils.tree.folders.FolderNode;
import t3.utils.tree.folders.FunctionsFolder;
import t3.utils.tree.folders.SystemCollectionsFolder;
import t3.utils.tree.folders.ViewsFolder;
import t3.utils.widgets.ViewerSelectionUtil;
import t3.utils.widgets.WidgetUtils;
import app.utils.ClipboardUtils;
import app.utils.ComputingMap;
import app.utils.FeatureFlags;
import app.utils.PropertyMap;
import app.utils.TextUtils;
import app.utils.connman.ConnectionManager;
import app.utils.connman.PageNavigator;
import app.utils.document.Collection2;
import app.utils.gui.SmartMenuItem;
import app.utils.gui.ToggleButton;
import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.connection.ClusterConnectionMode;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import static app.utils.Wording.noun;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.functions.FunctionDialogs;
import t3.eldanex.gui.indexmanager.EventBus;
import t3.eldanex.gui.indexmanager.IndexEvent;
import t3.eldanex.gui.panels.WidgetHolder;
import t3.eldanex.gui.users.UserDialog;
import t3.eldanex.gui.users.roles.RoleDialog;
import t3.eldanex.gui.users.roles.RoleDialogMode;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.connman.errors.ConnectOptions;
import t3.utils.connman.errors.ServerAddressCollector;
import t3.utils.connman.replica.ReplicaMember;
import t3.utils.gui.dialogs.MessageType;
import t3.utils.gui.dialogs.NoteEditDialog;
import t3.utils.gui.wizard.ExportWizardDialog;
import t3.utils.persistence.StatePersistable;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongoauth.model.DbUser;
import t3.utils.mongoauth.model.RoleType;
import app.utils.uuid.DefaultView;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.tree.ActiveItemsGroup;
import t3.utils.tree.ActiveItemsNode;
import t3.utils.tree.AggregationNode;
import t3.utils.tree.DatabaseChildNode;
import t3.utils.tree.DirectConnectionNode;
import t3.utils.tree.DirectNode;
import t3.utils.tree.ExcludedNode;
import t3.utils.tree.FunctionNode;
import t3.utils.tree.HistoryNode;
import t3.utils.tree.IndexContainer;
import t3.utils.tree.IndexCopy;
import t3.utils.tree.IndexListNode;
import t3.utils.tree.NamedDataSource;
import t3.utils.tree.NamedNode;
import t3.utils.tree.OpenableNode;
import t3.utils.tree.RoleNode;
import t3.utils.tree.SelectableNode;
import t3.utils.tree.ServerNode;
import t3.utils.tree.TreeContentProvider;
import t3.utils.tree.TreeNode;
import t3.utils.tree.UserNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.folders.BucketsFolderNode;
import t3.utils.tree.folders.CollectionContainer;
import t3.utils.tree.folders.CollectionsFolderNode;
import t3.utils.tree.folders.DocumentContainer;
import t3.utils.tree.folders.FunctionsFolderNode;
import t3.utils.tree.folders.RolesFolderNode;
import t3.utils.tree.folders.StoredFunctionsFolderNode;
import t3.utils.tree.folders.SystemCollectionsFolderNode;
import t3.utils.tree.folders.UsersFolderNode;
import t3.utils.tree.folders.ViewsFolderNode;
import t3.utils.tree.groups.BucketGroup;
import t3.utils.tree.groups.CollectionGroup;
import t3.utils.tree.groups.ViewGroup;
import t3.utils.tree.nodes.BucketsNode;
import t3.utils.tree.nodes.CollectionItemNode;
import t3.utils.tree.nodes.CollectionsNode;
import t3.utils.tree.nodes.StoredFunctionsNode;
import t3.utils.tree.nodes.ViewsNode;
import t3.utils.widgets.ColorMenus;

/**
 * Both constructors are private, so other code obtains the view through getInstance, which tries
 * saved state before building a fresh one. The inherited tree and viewer fields, used by nearly
 * every method below, exist once the superclass constructor has run.
 */
public final class ConnectionTreeView extends AbstractTreeView implements RestorableComponent {

    /**
     * Key under which getInstance looks for saved state in StateRegistry. getId and exportSelected
     * use the same text as a literal, so a change here must be made there as well.
     */
    private static final String CONNECTIONS_TREE_ID = "OpenConnectionsTree";

    /**
     * Holds the items of the last copy. The copy methods assign a new DatabaseSelection before
     * filling it, so an earlier copy is dropped even when the new one is then rejected and
     * emptied. pasteItems and the get...MenuState methods read it to decide what may be pasted and
     * onto which node.
     */
    private DatabaseSelection clipboard = new DatabaseSelection();

    /**
     * The node whose statistics popup is open, or null. The mouse-move listener compares it by
     * identity with the node under the pointer and closes the popup when they differ, and
     * onMouseClick ignores a second click on this same node so its popup stays open.
     */
    private ConnectionNode2 statsItem = null;

    /**
     * Only read and written through isEditable and setEditable in this class; nothing here changes
     * its value on its own.
     */
    private boolean editable = true;

    /**
     * The popup showing statistics for statsItem. The close action given to it in onMouseClick
     * sets both fields back to null, and refreshStats compares against it to drop results that
     * were meant for an earlier popup.
     */
    Tooltip statsPopup = null;

    /**
     * Read once when the view is built. The menu builders compare it with "B" when deciding
     * whether to disable a tool item and give it a tooltip naming the edition that unlocks it.
     */
    private final String edition = AppSettings.getInstance().getToolbarSetting(ToolbarSetting.GlobalToolbar);

    /**
     * The appWindow to notify.
     */
    final TabOpener appWindow;

    /**
     * A dark theme uses one icon on every platform; otherwise macOS gets its own variant and the
     * other platforms share the remaining one. The paint listener draws it after the label of any
     * ConnectionNode2 that carries an annotation.
     */
    Image annotationIcon = IconFactory.getImage(ThemeSettings.INSTANCE.isDarkTheme() ?
            IconName.ElementAnnotation : Platform.isMac() ?
            IconName.ElementAnnotationMac : IconName.ElementAnnotationWin);

    /**
     * Cached once so the paint listener can centre the icon vertically in each row without asking
     * the image for its size on every paint.
     */
    Rectangle annotationBounds = annotationIcon.getBounds();

    /**
     * Listeners that refreshListeners hands the current connection list to, and that disposeViews
     * checks for stale connections. A LinkedHashSet keeps registration order and ignores a second
     * add of the same listener.
     */
    private Set<ConnectionTreeListener> activeNodes = new LinkedHashSet<>();

    /**
     * Treated exactly like activeNodes by refreshListeners and disposeViews. A listener can sit in
     * both sets at once; it is then visited once for each set.
     */
    private Set<ConnectionTreeListener> pendingNodes = new LinkedHashSet<>();

    /**
     * Receive notifyChange calls. register and unregister keep this set and listeners in step, so
     * a listener is in both or in neither.
     */
    private Set<ConnectionTreeListener> queryListeners = new LinkedHashSet<>();

    /**
     * Receive nodeChanged from itemChanged, which refreshNode calls after an alias is edited or
     * removed on a database or data source node.
     */
    private final Set<ConnectionTreeListener> listeners = new LinkedHashSet<>();

    
    /**
     * Adds the listener to both notification sets, so it receives notifyChange and nodeChanged;
     * registering it a second time changes nothing because both are sets. It does not make the
     * listener active or pending.
     */
    public void register(ConnectionTreeListener listener) {
        queryListeners.add(listener);
        listeners.add(listener);
    }

    
    /**
     * Overload of activate(boolean): this one only puts the listener into activeNodes, after which
     * refreshListeners and disposeViews include it.
     */
    public void activate(ConnectionTreeListener listener) {
        activeNodes.add(listener);
    }

    
    /**
     * Puts the listener into pendingNodes, where it stays until unmarkPending, whatever its state
     * in activeNodes.
     */
    public void markPending(ConnectionTreeListener listener) {
        pendingNodes.add(listener);
    }

    
    /**
     * Removing a listener that was never activated is a no-op, as with any Set.remove.
     */
    public void deactivate(ConnectionTreeListener listener) {
        activeNodes.remove(listener);
    }

    
    /**
     * Counterpart of markPending; the listener's membership in activeNodes is left unchanged.
     */
    public void unmarkPending(ConnectionTreeListener listener) {
        pendingNodes.remove(listener);
    }

    
    /**
     * Removes from the two notification sets only. A listener still in activeNodes or pendingNodes
     * also needs deactivate or unmarkPending, or refreshListeners keeps calling it and
     * disposeViews may still dispose its widget.
     */
    public void unregister(ConnectionTreeListener listener) {
        queryListeners.remove(listener);
        listeners.remove(listener);
    }

    /**
     * Returns the ConnectionTreeView restored from its saved state, or creates
     * a new one if none could be restored.
     *
     * @param parent    the parent composite
     * @param appWindow the application window
     * @return a ConnectionTreeView instance
     */
    public static ConnectionTreeView getInstance(Composite parent, TabOpener appWindow) {
        // The saved state, if any, is stored under the same id the view reports from getId.
        DocumentNode documentNode = StateRegistry.getInstance().find(CONNECTIONS_TREE_ID);
        // The keys "parent" and "appWindow" must match the names the restoring constructor reads
        // back from this ArgumentMap.
        ArgumentMap args = new ArgumentMap("parent", parent, "appWindow", appWindow);

        // The class literal tells restore which component type to rebuild from the document node
        // together with the arguments.
        ConnectionTreeView view = (ConnectionTreeView) RestorableComponent.restore(ConnectionTreeView.class, documentNode, args);
        // Only a view built on this path calls registerState; a restored view is returned exactly
        // as restore produced it.
        if(view == null) {
            view = new ConnectionTreeView(parent, appWindow);
            view.registerState();
        }
        return view;
    }

    /**
     * Instantiate a ConnectionTreeView inside given parent. It also registers
     * the tree's actions and listeners.
     *
     * @param parent    composite element to create the ConnectionTreeView on
     * @param appWindow where to notify about selection changes and where to get
     *                  additional data
     */
    private ConnectionTreeView(Composite parent, TabOpener appWindow) {
        // The superclass creates the tree and viewer fields that every following line uses, so it
        // has to run first.
        super(parent);
        // Tags the SWT tree with a fixed component id under a fixed data key, so other code can
        // find this control by that id.
        tree.setData("@@_3T_COMPONENT_ID_@@", "OPEN_CONNECTIONS_TREE");
        // Must be assigned before createActions: method references such as
        // appWindow::removeSelectedCollections capture their receiver when the reference is
        // created, and a null appWindow would throw NullPointerException right there.
        this.appWindow = appWindow;
        // The command table built here is handed to KeyListenerFactory, which installs it on the
        // tree as its keyboard handling.
        KeyBindings lacu = createActions();
        KeyListenerFactory.install(tree, lacu);

        tree.addTreeListener(new TreeExpandListener(this));

        // One listener object handles mouse events; onMouseClick in this class is where clicks
        // open the statistics popup.
        TreeMouseListener listener = new TreeMouseListener(this);

        tree.addMouseListener(listener);
        tree.addFocusListener(new FocusGainedListener(this));

        SelectionListener selectionListener = new OwnerRefreshAndSyncListener(this);

        tree.addSelectionListener(selectionListener);
        tree.addMouseTrackListener(new TreeMouseTrackListener(this));
        // Closes the statistics popup as soon as the pointer is over another node or over empty
        // space. With no popup open statsItem is null, so over empty space nothing happens, and
        // over a node closeStats runs but finds no popup to close.
        tree.addMouseMoveListener(e -> {
            TreeItem node = tree.getItem(new Point(e.x, e.y));
            Object user = node == null ? null : node.getData();
            if (statsItem != user) {
                closeStats();
            }
        });
        // Drags offer copy or move and travel as plain text; the drag source is given
        // getSelectedConnections as the supplier of the dragged nodes and
        // DragDataRegistry.TREE_ITEMS as their key.
        int operations = DND.DROP_COPY | DND.DROP_MOVE;
        Transfer[] transferTypes = new Transfer[]{TextTransfer.getInstance()};

        viewer.addDragSupport(operations, transferTypes,
                new ObjectDragSource(DragDataRegistry.TREE_ITEMS, this::getSelectedConnections));
        // Draws the note icon just past the painted label of annotated nodes. Example: a 22-pixel
        // row and a 16-pixel icon give a y offset of (22 - 16) / 2 = 3; if the icon were taller
        // than the row, Math.max keeps the offset at 0. Linux moves the icon a further 15 pixels
        // to the right.
        tree.addListener(SWT.PaintItem, event -> {
            Object data = event.item.getData();
            if (data instanceof ConnectionNode2 && ((ConnectionNode2) data).getAnnotation() != null) {
                int x = event.x + event.width + (Platform.isLinux() ? 15 : 0);
                int y = event.y + Math.max(0, (event.height - annotationBounds.height) / 2);
                event.gc.drawImage(annotationIcon, x, y);
            }
        });

        // On macOS the popup is closed on scroll bar moves and wheel events. It was placed at
        // display coordinates computed from the click, so it does not follow the rows as they
        // move.
        if (Platform.isMac()) {
            // hide tooltip on scroll
            ScrollBar verticalBar = tree.getVerticalBar();
            // A tree may have no vertical or horizontal scroll bar, so each one is checked for
            // null before a listener is added.
            if (verticalBar != null) {
                verticalBar.addListener(SWT.Selection, this::onScroll);
            }
            ScrollBar horizontalBar = tree.getHorizontalBar();
            if (horizontalBar != null) {
                horizontalBar.addListener(SWT.Selection, this::onScroll);
            }
            tree.addListener(SWT.MouseWheel, this::onScroll);
        }

        // Lets the window recompute its enabled actions now that the tree, its listeners and its
        // key bindings exist.
        appWindow.refreshActions();
    }

    /**
     * Closes the popup and repaints the whole tree, including the note icons drawn by the paint
     * listener.
     */
    private void onScroll(Event e) {
        closeStats();
        tree.redraw();
    }

    /**
     * Builds the command table for the tree's key listener. Several bindings share one command id
     * and differ only in their when condition, which tests the type of the first selected node and
     * sometimes a menu-state flag, so one shortcut copies a database, a folder's contents, a
     * collection or an index depending on what is selected first.
     */
    private KeyBindings createActions() {
        KeyBindings lacu = new KeyBindings();

        // drop actions
        lacu.onCommand(MAIN_MENU_COLLECTION_DROP).when(() -> getFirstSelected() instanceof CollectionNode).perform(appWindow::removeSelectedCollections);
        lacu.onCommand(MAIN_MENU_COLLECTION_DROP).when(() -> getFirstSelected() instanceof TableDataSource).perform(appWindow::removeSelectedDatabases);
        lacu.onCommand(MAIN_MENU_DATABASE_DROP).when(() -> getFirstSelected() instanceof DatabaseNode).perform(appWindow::copySelected);
        lacu.onCommand(MAIN_MENU_INDEX_DROP).when(() -> getFirstSelected() instanceof IndexNode).perform(appWindow::deleteSelected);
        lacu.onCommand(MAIN_MENU_GRIDFS_DROP).when(() -> getFirstSelected() instanceof BucketNode).perform(appWindow::dropSelectedBuckets);
        // clear collection
        lacu.onCommand(MAIN_MENU_COLLECTION_CLEAR).perform(this::clearCollection);

        lacu.onCommand(CONNECTION_TREE_REFRESH_ALL).perform(this::collapseItem);
        // Chooses the refresh by the NodeState of the selected node. Example: a single selected
        // database gives getDatabaseMenuState, whose canRefreshDatabase is true for one database,
        // so refreshSelectedNode reloads it; a state with only canRefreshFolder set reloads the
        // folder's database through refreshFolder; with no flag set nothing happens.
        lacu.onCommand(CONNECTION_TREE_REFRESH_SELECTED_ITEM).perform(() -> {
            NodeState state = getDetailsPage();
            if (state.canRefreshConnection) {
                expandItem();
            } else if (state.canRefreshDatabase) {
                refreshSelectedNode();
            } else if (state.canRefreshCollection) {
                refreshSelectedNode();
            } else if (state.canRefreshFolder) {
                refreshFolder();
            }
        });
        // Copying databases needs a database first in the selection and the copyDatabase flag from
        // getDatabaseMenuState, which is true when every selected node is a database and none is
        // an index.
        lacu.onCommand(MAIN_MENU_DATABASE_COPY_DATABASES)
                .when(() -> getFirstSelected() instanceof DatabaseNode && getDatabaseMenuState().copyDatabase)
                .perform(this::copyDatabases);
        // For folders and groups the when condition also requires the canCopy flag, which needs a
        // copyable folder holding at least one item.
        lacu.onCommand(MAIN_MENU_COLLECTION_COPY).when(() -> getFirstSelected() instanceof CollectionsFolder && getCollectionsMenuState().canCopy).perform(this::copyCollectionGroup);
        lacu.onCommand(MAIN_MENU_GRIDFS_COPY).when(() -> getFirstSelected() instanceof BucketsFolder && getBucketsMenuState().canCopy).perform(this::copyBucketGroup);
        lacu.onCommand(MAIN_MENU_COLLECTION_COPY).when(() -> getFirstSelected() instanceof ViewsFolder && getViewsMenuState().canCopy).perform(this::showCopyViewsHelp);
        lacu.onCommand(MAIN_MENU_COLLECTION_COPY).when(() -> getFirstSelected() instanceof SystemCollectionNode && getSystemCollectionMenuState().canCopy).perform(this::copySystemCollections);
        lacu.onCommand(MAIN_MENU_COLLECTION_COPY).when(() -> getFirstSelected() instanceof CollectionNode && getCollectionMenuState().canCopy).perform(this::copyCollections);
        lacu.onCommand(MAIN_MENU_COLLECTION_COPY).when(() -> getFirstSelected() instanceof TableDataSource && getViewMenuState().canCopy).perform(this::copyViews);
        // Index copy is allowed when getDocumentMenuState reports canCopy, which is false as soon
        // as any selected index is a system index.
        lacu.onCommand(MAIN_MENU_INDEX_COPY).when(() -> getFirstSelected() instanceof IndexNode && getDocumentMenuState().canCopy).perform(this::copyIndexes);
        lacu.onCommand(MAIN_MENU_GRIDFS_COPY).when(() -> getFirstSelected() instanceof BucketNode && getBucketMenuState().canCopy).perform(this::copyBuckets);
        // Copy name and paste carry no when condition; copyItemNames and pasteItems check the
        // selection and the clipboard themselves before doing anything.
        lacu.onCommand(CONNECTION_TREE_COPY_NAME).perform(this::copyItemNames);
        lacu.onCommand(MAIN_MENU_DATABASE_PASTE_DATABASES).perform(this::pasteItems);

        // Bound here to refreshState, which re-sends the selection to the window and refreshes the
        // listeners.
        lacu.onCommand(CONNECTION_TREE_DISCONNECT).perform(this::refreshState);

        // The boolean passed to ViewerSelectionUtil asks for the recursive variant of expand or
        // collapse.
        lacu.onCommand(GENERAL_EXPAND).perform(() -> ViewerSelectionUtil.expand(viewer, false));
        lacu.onCommand(GENERAL_EXPAND_RECURSIVELY).perform(() -> ViewerSelectionUtil.expand(viewer, true));
        lacu.onCommand(GENERAL_COLLAPSE).perform(() -> ViewerSelectionUtil.collapse(viewer, false));
        lacu.onCommand(GENERAL_COLLAPSE_RECURSIVELY).perform(() -> ViewerSelectionUtil.collapse(viewer, true));

        // edit indexes
        lacu.onCommand(MAIN_MENU_INDEX_EDIT).when(() -> getFirstSelected() instanceof IndexNode).perform(appWindow::openSelectedIndexProperties);

        return lacu;
    }

    /**
     * Restoring constructor: builds the view exactly as the main constructor does, with parent and
     * window taken from args, and only then applies the saved memento, so restoreState can rely on
     * the viewer and on appWindow.
     */
    private ConnectionTreeView(ViewState memento,
                               ArgumentMap args) {
        this((Composite) args.get("parent"),
                (TabOpener) args.get("appWindow"));
        restoreState(memento);
    }

    /**
     * Return true if at least one flagged index.
     */
    static boolean anyFlagged(List list) {
        // Stops at the first index reporting isHidden; an empty list gives false. The unchecked
        // cast means an element that is not an IndexNode throws ClassCastException inside the
        // loop.
        for (IndexNode c : (List<IndexNode>) list) {
            if (c.isHidden())
                return true;
        }
        return false;
    }

    /**
     * A disposed menu or one without items is left as it is; otherwise its first item becomes the
     * default item.
     */
    private static void setDefaultMenuItem(Menu menu) {
        if (WidgetUtils.isDisposed(menu))
            return;

        if (menu.getItemCount() == 0)
            return;

        // set first item as default
        menu.setDefaultItem(menu.getItem(0));
    }


    /**
     * Refresh the viewer.
     *
     * @param focus if true, set focus on the tree
     */
    public void refreshView(boolean focus) {
        // Re-reads the whole tree content from the content provider before the focus and selection
        // steps.
        viewer.refresh();
        if (focus) {
            viewer.getTree().setFocus();
        }
        // openAndRefresh updates the menus and sends the generic selection notice first;
        // applySelection then sends the notice matching the first node's type, so that is the last
        // notice the window receives.
        openAndRefresh();
        applySelection(getSelectedData());
    }

    /**
     * Lays the tree's parent out again once items were expanded or collapsed.
     */
    void updateLayout() {
        // A disposed tree has no parent to lay out. layout(true, true) marks the parent changed
        // and lays out all of its descendants as well.
        if (!tree.isDisposed()) {
            tree.getParent().layout(true, true);
        }
    }

    /**
     * Makes the tree view the active part after a selection was made from outside it, and updates
     * the toolbar to that selection.
     *
     * @param focus if true, set focus on the tree
     */
    public void activate(boolean focus) {
        // Overload of activate(ConnectionTreeListener). The selection notice is re-sent even
        // without focus, so the toolbar follows the tree's selection.
        if (focus) {
            tree.setFocus();
        }
        applySelection(getSelectedData());
    }

    //open shell stats
    void onMouseClick(MouseEvent e) {
        // Finds the row under the click; a click below the last row yields null, which closes any
        // open popup and stops.
        TreeItem node = tree.getItem(new Point(e.x, e.y));
        if (node == null) {
            if (statsItem != null) {
                closeStats();
            }
            return;
        }
        Object user = node.getData();
        // A second click on the node whose popup is open keeps that popup rather than reopening
        // it.
        if (statsItem == user) {
            return;
        }
        // Any other node closes the old popup first, even one that will show no statistics of its
        // own.
        closeStats();

        if (user instanceof ConnectionNode2) {
            ConnectionNode2 conn = (ConnectionNode2) user;
            // Only ConnectionNode2 rows that report hasStats get a popup; clicks on other rows
            // just leave it closed.
            if (conn.hasStats()) {
                // remember focus
                Control editorFocus = tree.getDisplay().getFocusControl();

                // show popup
                statsItem = conn;
                // The popup is placed at the click in display coordinates. Its refresh action
                // reloads with force set, and its close action clears statsItem and statsPopup so
                // the next click can open a new one.
                statsPopup = new Tooltip(
                        tree.toDisplay(e.x, e.y),
                        tree.getShell(),
                        tree, () -> refreshStats(true),
                        () -> {
                            statsItem = null;
                            statsPopup = null;
                        }, true, true, null);
                // Placeholder text shown until loadStats delivers the styled statistics.
                statsPopup.setText("Retrieving stats ...");
                statsPopup.setVisible(true);
                // The first load passes force as false; only the popup's own refresh action passes
                // true.
                refreshStats(false);

                // on Linux, give focus back to the previously focused control
                if (Platform.isLinux() && editorFocus != null) {
                    // Run later rather than now, so the focus change happens after the popup has
                    // finished opening.
                    WidgetUtils.runLater(editorFocus, (Runnable) editorFocus::setFocus);
                }
            }
        }
    }

    /**
     * Precondition: statsItem is set, as onMouseClick does before calling. The current popup is
     * captured so that a result arriving after that popup was replaced or closed is dropped
     * instead of shown.
     */
    private void refreshStats(boolean force) {
        Tooltip tt = statsPopup;
        statsItem.loadStats((Consumer<StyledString>) text -> {
            // The statistics may arrive after the view is gone, and a disposed tree has no display
            // to post the update to.
            if (tree.isDisposed())
                return;
            // go back to UI thread
            tree.getDisplay().asyncExec(() -> {
                // Identity check against the captured popup: a late answer for an earlier popup
                // must not overwrite the text of the current one.
                if (statsPopup != tt) {
                    // tooltip has been replaced.
                    return;
                }
                // The popup may have been closed between the post and this run, so it is checked
                // again on the UI thread.
                if (statsPopup == null || statsPopup.isDisposed()) {
                    return;
                }
                statsPopup.setStyledText(text);
            });
        }, force);
    }

    /**
     * Hide the statistics popup if it's open
     */
    public void closeStats() {
        // Closing does not clear the fields here; the close action given to the Tooltip in
        // onMouseClick does that. With no popup open this does nothing.
        if (statsPopup != null) {
            statsPopup.close();
        }
    }

    /**
     * Paste items to the selected server, database, or collection.
     */
    public void pasteItems() {
        // The edition check may show its own message and stop the paste. After it, the target is
        // the first selected node, and each branch re-checks the canPaste flag of the matching
        // menu state, so a keyboard paste is refused exactly where the context menu would not
        // offer Paste.
        if (!AppInfo.checkFeature(tree.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        // Logged once per paste request, before the target is known, even when nothing ends up
        // being pasted.
        Telemetry.INSTANCE.logCopyAndPasteItemBetweenConnections();
        Object node = getFirstSelected();
        if (node == null) {
            return;
        }

        // A server target takes whole databases, which the clipboard keeps in its collections
        // field, or else a plain collection list.
        if (node instanceof ConnectionNode) {

            if (!getServerMenuState().canPaste)
                return;

            ConnectionNode conn = (ConnectionNode) node;
            if (clipboard.hasCollections()) {
                // Check if needs to display warning about users and roles copy
                boolean needsWarningToBeShown = false;
                // The warning is needed when any copied database has users on its source server,
                // or when a database of the same name on the target server has users; the first
                // such database ends the scan.
                for (DatabaseNode databaseNode : (LinkedList<DatabaseNode>) clipboard.collections) {
                    boolean hasUsersFrom = hasUsers(databaseNode.getConnection(), databaseNode.getName());
                    boolean hasUsersInto = hasUsers(conn.getConnection(), databaseNode.getName());
                    if (hasUsersFrom || hasUsersInto) {
                        needsWarningToBeShown = true;
                        break;
                    }
                }
                if (needsWarningToBeShown) {
                    // The confirmation can remember the user's answer under its key; declining
                    // cancels the whole paste.
                    if (!Dialogs.confirm(appWindow.getShell(), "Copy Databases", "Please note that users and roles will not be copied.", "CopyDataBasesBetweenServersWithoutUsersAndRoles"))
                        return;
                }
                // Hands the target server and all copied databases to the window in one call.
                appWindow.copyDatabases(conn, clipboard.collections);
            } else if (clipboard.hasCollectionList()) {
                appWindow.copyCollections(clipboard.collectionList, conn);
            }
        } else if (node instanceof DatabaseNode) {
            // A database target tries the clipboard kinds in a fixed order and pastes only the
            // first kind found: databases, collection list, buckets, views, then system
            // collections.
            DatabaseNode db = (DatabaseNode) node;

            if (!getDatabaseMenuState().canPaste)
                return;

            if (clipboard.hasCollections()) {
                // Only the first copied database is used as the source when pasting into a
                // database.
                appWindow.copyCollections((DatabaseNode) clipboard.collections.getFirst(), db, LazyHolder.absent());
            } else if (clipboard.hasCollectionList()) {
                appWindow.startCopyCollections(clipboard.collectionList, null, db);
            } else if (clipboard.hasBuckets()) {
                // Buckets are pasted as their underlying collections; see pasteGridFsFiles.
                pasteGridFsFiles(db);
            } else if (clipboard.hasViews()) {
                appWindow.startCopyCollections(null, clipboard.views, db);
            } else if (clipboard.hasSystemCollections()) {
                appWindow.startCopyCollections(clipboard.systemCollections, null, db);
            }
        } else if (node instanceof CollectionsFolder) {
            // Folder targets accept only their own kind of item and paste it into the folder's
            // database; any other clipboard content is ignored without a message.
            DatabaseNode db = ((CollectionsFolder) node).getDatabase();

            if (!getCollectionsMenuState().canPaste)
                return;

            if (clipboard.hasCollectionList()) {
                appWindow.startCopyCollections(clipboard.collectionList, null, db);
            }
        } else if (node instanceof BucketsFolder) {
            DatabaseNode db = ((BucketsFolder) node).getDatabase();

            if (!getBucketsMenuState().canPaste)
                return;

            if (clipboard.hasBuckets()) {
                pasteGridFsFiles(db);
            }
        } else if (node instanceof ViewsFolder) {
            DatabaseNode db = ((ViewsFolder) node).getDatabase();

            if (!getViewsMenuState().canPaste)
                return;

            if (clipboard.hasViews()) {
                appWindow.startCopyCollections(null, clipboard.views, db);
            }
        } else if (node instanceof SystemCollectionsFolder) {
            DatabaseNode db = ((SystemCollectionsFolder) node).getDatabase();

            if (!getCollectionItemMenuState().canPaste)
                return;

            if (clipboard.hasSystemCollections()) {
                appWindow.startCopyCollections(clipboard.systemCollections, null, db);
            }
        } else if (node instanceof CollectionNode) {
            // A collection target takes indexes first. The ServerContext carries the target's
            // connection, database and collection names and the index names already on that
            // collection, and is passed to copyIndexes.
            CollectionNode collection = (CollectionNode) node;

            if (!getCollectionMenuState().canPaste)
                return;

            if (clipboard.hasIndexes()) {
                List indexes = clipboard.indexes;
                appWindow.copyIndexes(indexes, new ServerContext(collection.getConnection(), collection.getDatabaseName(), collection.getName(),
                        appWindow.listIndexNames(collection)));
                Telemetry.INSTANCE.logIndexPaste();
                ViewerSelectionUtil.expand(viewer, false);
            } else {
                // Without copied indexes, the clipboard's collection list goes to
                // copyCollectionWithChecks with this collection as the target.
                appWindow.copyCollectionWithChecks(clipboard.collectionList, collection);
            }
        } else if (node instanceof IndexesNode) {
            // An index folder pastes into the collection it belongs to, following the same
            // index-or-collections choice as a collection target.
            CollectionNode collection = ((IndexesNode) node).getCollection();

            if (!getIndexGroupMenuState().canPaste)
                return;

            if (clipboard.hasIndexes()) {
                List indexes = clipboard.indexes;
                appWindow.copyIndexes(indexes, new ServerContext(collection.getConnection(), collection.getDatabaseName(), collection.getName(),
                        appWindow.listIndexNames(collection)));
                Telemetry.INSTANCE.logIndexPaste();
            } else {
                appWindow.copyCollectionWithChecks(clipboard.collectionList, collection);
                ViewerSelectionUtil.expand(viewer, false);
            }
        }
    }


    /**
     * A missing connection or database name counts as no users. Any failure while reading the
     * users is logged and also counts as no users, so a failed lookup never triggers the warning
     * in pasteItems.
     */
    private boolean hasUsers(Connection2 conn, String databaseName) {
        if (conn == null || databaseName == null)
            return false;

        try {
            List users = appWindow.getMongoService().getSettingsStore().getUsers(conn, databaseName);
            return users != null && !users.isEmpty();
        } catch (Exception e) {
            Logger.error(String.format("Get users from [%s] connection, [%s] database.\n", conn, databaseName) + e);
            return false;
        }
    }

    /**
     * Each bucket is copied as its two backing collections, looked up in the bucket's own source
     * database.
     */
    private void pasteGridFsFiles(DatabaseNode db) {
        List<CollectionNode> collections = new ArrayList<>();
        for (BucketNode bucket : (List<BucketNode>) clipboard.buckets) {
            // Example: bucket "fs" looks up "fs.files" and "fs.chunks"; if either is missing, that
            // bucket is skipped and the others still count.
            CollectionNode files = bucket.getDatabase().findCollection(bucket.getName() + ".files");
            CollectionNode chunks = bucket.getDatabase().findCollection(bucket.getName() + ".chunks");
            if (files != null && chunks != null) {
                collections.add(files);
                collections.add(chunks);
            }
        }
        // When no bucket resolves to both collections, no copy is started and nothing tells the
        // user.
        if (!collections.isEmpty()) {
            appWindow.startCopyCollections(collections, null, db);
        }
    }
    
    /**
     * Clears the selected collection.
     */
    private void clearCollection() {
        // Only a collection first in the selection lets the action proceed; any other node ends it
        // silently.
        Object sel = getFirstSelected();
        if (!(sel instanceof CollectionNode)) {
            return;
        }
        appWindow.pasteSelected();
    }

    /**
     * Returns the ItemView of the selected element.
     *
     * @return the ItemView or null.
     */
    public ItemView getItemView() {
        // Only a system.js collection, a functions folder or a functions node has an item view,
        // and it comes from appWindow.openStoredFunctions. Every other selection, including none,
        // gives null.
        Object sel = getFirstSelected();
        if (sel instanceof SystemCollectionNode) {
            SystemCollectionNode systemCollection = (SystemCollectionNode) sel;
            if (systemCollection.isSystemJs()) {
                return appWindow.openStoredFunctions((Object) systemCollection);
            }
        } else if (sel instanceof FunctionsFolder || sel instanceof FunctionsNode) {
            return appWindow.openStoredFunctions(sel);
        }
        return null;
    }

    @Override
    public void openSelected2() {
        // Only the first node of a multi-selection is opened; the rest are ignored.
        final Object obj = getFirstSelected();
        if (obj == null)
            return;
        openObject(obj);
    }

    @Override
    protected void openObject(Object obj) {
        // Dispatches on node type. Most branches return after acting; types no branch handles, and
        // branches whose preferred tab could not be opened, fall through to the IntelliShell at
        // the end.
        if (obj == null) {
            return;
        }
        if (obj instanceof SystemCollectionNode) {
            int choice;
            SystemCollectionNode systemCollection = (SystemCollectionNode) obj;

            // system.js holds stored functions, so it opens the stored functions view rather than
            // its documents.
            if (systemCollection.isSystemJs()) {
                appWindow.openStoredFunctions(obj);
                return;
            }
            // Answer 0 opens the dedicated Users tab, 1 goes on to open the collection directly,
            // and any other result, such as Cancel, stops. The dialog can remember the answer
            // under its key.
            if (systemCollection.isSystemUsers() && AppInfo.hasFeature(EditionFeature.USERS_TAB)) {
                choice = Dialogs.openRememberedChoice(tree.getShell(), "User Management",
                        "MongoDB discourages / disallows directly manipulating 'system.users'. Instead, it is highly recommended to use " +
                                AppInfo.getName() + "'s dedicated Users Tab to manage your users.",
                        2, "system.users.direct_hotfix",
                        new String[]{"Open Users Tab", "Open directly", IDialogConstants.CANCEL_LABEL},
                        0, SWT.TOGGLE);
                if (choice == 0) {
                    appWindow.openUsersTab(systemCollection.getConnection(), systemCollection.getDatabaseName(), null);
                    return;
                }
                if (choice != 1) {
                    return;
                }
            } else if (systemCollection.isSystemRoles() && AppInfo.hasFeature(EditionFeature.ROLES_TAB)) {
                // Same three-way choice as for system.users, offering the Roles tab instead.
                choice = Dialogs.openRememberedChoice(tree.getShell(), "Role Management",
                        "MongoDB discourages / disallows directly manipulating 'system.roles'. Instead, it is highly recommended to use " +
                                AppInfo.getName() + "'s dedicated Roles Tab to manage your roles.",
                        2, "system.users.direct_hotfix",
                        new String[]{"Open Roles Tab", "Open directly", IDialogConstants.CANCEL_LABEL},
                        0, SWT.TOGGLE);
                if (choice == 0) {
                    appWindow.openRolesTab(systemCollection.getConnection(), systemCollection.getDatabaseName(), null);
                    return;
                }
                if (choice != 1) {
                    return;
                }
            }
            // openForTabType returns false when the preferred tab cannot be opened; the method
            // then continues to the IntelliShell at the end.
            if (openForTabType(systemCollection)) {
                return;
            }

        } else if (obj instanceof CollectionNode) {
            if (openForTabType((CollectionNode) obj)) {
                return;
            }

        } else if (obj instanceof TableDataSource) {
            if (openForTabType((TableDataSource) obj)) {
                return;
            }

        } else if (obj instanceof DatabaseNode ||
                obj instanceof ConnectionNode ||
                obj instanceof GroupNode ||
                obj instanceof FolderNode) {
            // Container nodes such as databases, servers, groups and folders are expanded in place
            // rather than opened in a tab.
            viewer.setExpandedState(obj, true);
            return;

        } else if (obj instanceof IndexNode) {
            // An index opens its own view through the window; the index manager is opened for the
            // whole index folder below.
            appWindow.openIndexFor(obj);
            return;

        } else if (obj instanceof IndexesNode) {
            appWindow.openIndexManager(obj);
            return;

        } else if (obj instanceof StoredFunctionNode) {
            StoredFunctionNode function = (StoredFunctionNode) obj;
            // A single stored function opens the stored functions view of the node that owns it.
            appWindow.openStoredFunctions(function.getOwner());
            return;

        } else if (obj instanceof ShellNode) {
            openIntelliShellForNode(obj);
            return;
        } else if (obj instanceof BucketNode && AppInfo.hasFeature(EditionFeature.GRIDFS_TAB)) {
            openNode(obj);
            return;
        } else if (obj instanceof FunctionsNode) {
            removeSelectedItems();
            return;
        } else if (obj instanceof CollectionNode2 && AppInfo.hasFeature(EditionFeature.USERS_TAB)) {
            appWindow.openUsersTabForSelection();
            return;
        } else if (obj instanceof RolesNode && AppInfo.hasFeature(EditionFeature.ROLES_TAB)) {
            appWindow.openRolesTabForSelection();
            return;
        } else if (obj instanceof InfoNode) {
            // Info nodes have no action at all.
            return;
        }
        // openIntelliShellFor ignores anything that is not a ConnectionNode2, so for such an
        // object the call ends without effect.
        openIntelliShellForNode(obj);
    }



    /**
     * Opens the tab the user set as default collection view, provided the edition has that
     * feature, and returns true; false tells openObject to fall back to the IntelliShell. The
     * aggregation and SQL cases act on the current single selection rather than on the node passed
     * in.
     */
    private boolean openForTabType(t3.utils.tree.ConnectionNode2 node) {
        final AppSettings settings = AppSettings.getInstance();
        switch (settings.getDefaultCollectionViewType()) {
            case INTELLISHELL:
                if (AppInfo.hasFeature(EditionFeature.INTELLISHELL)) {
                    openIntelliShellForNode(node);
                    return true;
                }
                break;
            case AGGREGATION_BUILDER:
                if (AppInfo.hasFeature(EditionFeature.AGGREGATION_EDITOR)) {
                    openAggregationEditor();
                    return true;
                }
                break;
            case SQL:
                if (AppInfo.hasFeature(EditionFeature.SQL_QUERY)) {
                    openSqlDefault();
                    return true;
                }
                break;
            // Any other setting means the collection view, which needs COLLECTION_TAB and a
            // collection or view node; other node types return false.
            default:
                if (AppInfo.hasFeature(EditionFeature.COLLECTION_TAB)) {
                    if (node instanceof CollectionNode) {
                        openCollection((CollectionNode) node);
                        return true;
                    } else if (node instanceof t3.utils.tree.TableDataSource) {
                        openView((t3.utils.tree.TableDataSource) node);
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * A collection opens as a collection, a view as a view, and anything else gets a hint, after
     * which focus goes back to the tree so the user can pick one.
     */
    public void openCollectionOrView() {
        final Object selected = getFirstSelected();
        if (selected instanceof CollectionNode) {
            openCollection((CollectionNode) selected);
        } else if (selected instanceof t3.utils.tree.TableDataSource) {
            openView((t3.utils.tree.TableDataSource) selected);
        } else {
            t3.utils.gui.dialogs.Dialogs.showInfo(tree.getShell(), "Open Collection",
                    "Please select a collection or view in the connection tree in the left-hand pane.");
            tree.setFocus();
        }
    }

    private void openCollection(final CollectionNode collection) {
        // A null or unavailable collection is ignored, so nothing opens for a collection that
        // cannot be reached.
        if (null == collection || collection.isUnavailable()) {
            return;
        }
        final Connection2 connection = collection.getConnection();
        appWindow.openCollectionView(connection, collection.getDatabaseName(), collection.getName());
    }

    final void openCollectionInNewWindow() {
        // Same unavailability guard as openCollection; only collections are handled, and other
        // selections are ignored without a hint.
        final Object selected = getFirstSelected();
        if (selected instanceof CollectionNode) {
            final CollectionNode collection = (CollectionNode) selected;
            if (collection.isUnavailable()) {
                return;
            }
            final Connection2 connection = collection.getConnection();
            appWindow.openCollectionViewWithPageSize(connection, collection.getDatabaseName(), collection.getName());
        }
    }

    public void openSelectedView() {
        final Object selected = getFirstSelected();
        if (selected instanceof t3.utils.tree.TableDataSource) {
            openView((t3.utils.tree.TableDataSource) selected);
        }
    }

    private void openView(t3.utils.tree.TableDataSource table) {
        // A null or unavailable view is ignored, as for collections.
        if (null == table || table.isUnavailable()) {
            return;
        }
        final Connection2 connection = table.getConnection();
        // The tab gets an index spec built by the connection from the view's database and name,
        // rather than the separate names a collection tab gets.
        appWindow.openCollectionTab(connection, table.getDatabaseName(), connection.getIndexSpec(table.getDatabaseName(), table.getName()));
    }

    final void openViewInNewWindow() {
        final Object selected = getFirstSelected();
        if (selected instanceof t3.utils.tree.TableDataSource) {
            final t3.utils.tree.TableDataSource table = (t3.utils.tree.TableDataSource) selected;
            if (table.isUnavailable()) {
                return;
            }
            final Connection2 connection = table.getConnection();
            appWindow.openViewWithPageSize(connection, table.getDatabaseName(), connection.getIndexSpec(table.getDatabaseName(), table.getName()));
        }
    }

    /**
     * Resolves the selection with decreasing detail: a single collection of any kind, or an index,
     * gives its collection; a database or database entry gives the database with a null
     * collection; any other single ConnectionNode2 gives only its connection. A multiple selection
     * or none returns null.
     */
    public app.utils.DbRefLink getSelectionTarget() {
        final app.utils.DbRefLink target = getCurrentTarget();
        if (target != null) {
            return target;
        }
        final Pair pair = getDatabaseEntry();
        if (pair != null) {
            return new app.utils.DbRefLink((Connection2) pair.getFirst(),
                    (String) pair.getSecond(), null);
        }
        final Object node = getSingleSelected();
        if (node instanceof t3.utils.tree.ConnectionNode2) {
            return new app.utils.DbRefLink(((t3.utils.tree.ConnectionNode2) node).getConnection(), null, null);
        }
        return null;
    }

    /**
     * Groups all selected targets by connection but returns only the first connection's group, as
     * a Pair of that connection and its (database, collection) pairs. Example: A.db1.orders,
     * B.db2.logs and A.db1.users selected give (A, [(db1, orders), (db1, users)]). Null when
     * nothing resolves to a target.
     */
    public Pair getSelectedConnectionCollections() {
        final List targets = getAllTargets();
        final Map map = (Map) targets.stream().collect(Collectors
                .groupingBy((java.util.function.Function<app.utils.DbRefLink, Connection2>) t -> (Connection2) t.connection));
        return (Pair) targets.stream().map((java.util.function.Function<app.utils.DbRefLink, Connection2>) t -> (Connection2) t.connection).distinct()
                .findFirst().map((java.util.function.Function<Connection2, Pair>) key -> {
                    final List list = (List) ((List) map.get(key)).stream()
                            .map((java.util.function.Function<app.utils.DbRefLink, Pair>) n -> new Pair((String) n.database, (String) n.collection))
                            .collect(Collectors.toList());
                    return new Pair(key, list);
                }).orElse(null);
    }

    private app.utils.DbRefLink getCurrentTarget() {
        // Single selection only; force lets system collections through, while allowTable is false
        // so views give null.
        return toTarget(getSingleSelected(), false, true);
    }

    /**
     * Multi-selection form of toTarget: views count, system collections are skipped, and nodes
     * with no target are dropped without notice.
     */
    private List getAllTargets() {
        final Object[] data = getSelectedData();
        final List targets = new ArrayList();
        for (final Object o : data) {
            final app.utils.DbRefLink target = toTarget(o, true, false);
            if (target != null) {
                targets.add(target);
            }
        }
        return targets;
    }

    /**
     * allowTable lets views and other table sources through; force lets system collections
     * through. An index resolves to the collection it belongs to, and everything else gives null.
     */
    private app.utils.DbRefLink toTarget(final Object o, final boolean allowTable, final boolean force) {
        if (o instanceof CollectionNode) {
            final CollectionNode collection = (CollectionNode) o;
            if (!collection.isSystem() || force) {
                return new app.utils.DbRefLink(collection.getConnection(), collection.getDatabaseName(), collection.getName());
            }
        } else if (allowTable && o instanceof t3.utils.tree.TableDataSource) {
            return new app.utils.DbRefLink(((t3.utils.tree.NamedDataSource) o).getConnection(), ((t3.utils.tree.NamedDataSource) o).getDatabaseName(),
                    ((t3.utils.tree.NamedDataSource) o).getName());
        } else if (o instanceof IndexNode) {
            return new app.utils.DbRefLink(((IndexNode) o).getConnection(), ((IndexNode) o).getDatabaseName(), ((IndexNode) o).getCollectionName());
        }
        return null;
    }

    /**
     * Only a single table source resolves; collections, indexes and multiple selections give null
     * here.
     */
    private app.utils.DbRefLink getCollectionTarget() {
        final Object node = getSingleSelected();
        if (node instanceof t3.utils.tree.TableDataSource) {
            return new app.utils.DbRefLink(((t3.utils.tree.TableDataSource) node).getConnection(),
                    ((t3.utils.tree.TableDataSource) node).getDatabaseName(), ((t3.utils.tree.TableDataSource) node).getName());
        }
        return null;
    }

    private Pair getDatabaseEntry() {
        // A database, or a node that carries one, gives its connection and database name; anything
        // else, or a multi-selection, gives null.
        final Object node = getSingleSelected();
        t3.utils.tree.DatabaseNode database = null;
        if (node instanceof t3.utils.tree.DatabaseNode) {
            database = (t3.utils.tree.DatabaseNode) node;
        } else if (node instanceof t3.utils.tree.DatabaseEntryNode) {
            database = ((t3.utils.tree.DatabaseEntryNode) node).getDatabase();
        }
        if (database != null) {
            return new Pair(database.getConnection(), database.getName());
        }
        return null;
    }

    public void refreshAll() {
        collapseItem();
    }

    /**
     * Builds export sources from every selected row. A replica set or replica member row, or a
     * connection not saved in the connection manager, aborts the whole export with an error; rows
     * for which ExportSources finds no source are skipped.
     */
    public void exportSelected() {
        final List sources = new ArrayList();
        TreeItem[] selectedItems;
        for (int length = (selectedItems = tree.getSelection()).length, j = 0; j < length; ++j) {
            final TreeItem item = selectedItems[j];
            if (item.getData() instanceof t3.utils.tree.ReplicaMemberNode
                    || item.getData() instanceof t3.utils.tree.ReplicaSetNode) {
                t3.utils.gui.dialogs.Dialogs.showError(tree.getShell(), "Invalid export source",
                        "Exporting replica set members is not possible.\n\nPlease export the entire replica set instead. ");
                return;
            }
            // toConnection casts the row's node, so every row is expected to hold a
            // ConnectionNode2.
            if (ConnectionManager.getInstance().findConnection(toConnection(item.getData()).getUuid()) == null) {
                t3.utils.gui.dialogs.Dialogs.showError(tree.getShell(), "Failed to retrieve connection",
                        "This connection is not saved in the connection manager.");
                return;
            }
            final t3.utils.export.core.SerializableExportSource source = t3.utils.export.core.ExportSources.forNode(item.getData());
            if (source != null) {
                sources.add(source);
            }
        }
        // With nothing exportable selected, the general export wizard opens instead. A result of
        // 0, which is Window.OK, opens the export tab; 1, Window.CANCEL, does nothing; any other
        // result stores the wizard's task in TaskStore.
        if (sources.isEmpty()) {
            final t3.utils.export.ui.wizard.ExportWizardState wizardState = new t3.utils.export.ui.wizard.ExportWizardState();
            final t3.utils.export.ui.wizard.dialogs.ExportDialog wizard = new t3.utils.export.ui.wizard.dialogs.ExportDialog(
                    tree.getShell(), wizardState, Set.of(t3.tasks.ui.ImportType.EXPORT));
            final int open = wizard.open();
            if (open == 0) {
                appWindow.openExportTab(wizardState.getSources(), wizardState.getExportConfig(), "T3WizardDialog");
            } else if (open != 1) {
                t3.tasks.TaskStore.getInstance().put((t3.tasks.TaskEntry) wizard.getTask());
            }
        } else {
            // With sources, the export request goes straight to the export wizard, and OK opens
            // the tab with the tree's own id as origin.
            final t3.utils.export.ui.wizard.ExportRequest exportRequest = new t3.utils.export.ui.wizard.ExportRequest(sources);
            final ExportWizardDialog exportWizard = new ExportWizardDialog(appWindow.getShell(), exportRequest);
            if (exportWizard.open() == Window.OK) {
                appWindow.openExportTab(sources, exportRequest.getExportConfig(), "OpenConnectionsTree");
            }
        }
    }

    /**
     * Same checks as exportSelected minus the replica test, but returns null after showing the
     * error, so callers must tell null (aborted) from an empty list (nothing exportable).
     */
    public List getExportableItems() {
        final List sources = new ArrayList();
        TreeItem[] selectedItems;
        for (int length = (selectedItems = tree.getSelection()).length, j = 0; j < length; ++j) {
            final TreeItem item = selectedItems[j];
            if (ConnectionManager.getInstance().findConnection(toConnection(item.getData()).getUuid()) == null) {
                t3.utils.gui.dialogs.Dialogs.showError(tree.getShell(), "Failed to retrieve connection",
                        "This connection is not saved in the connection manager.");
                return null;
            }
            final t3.utils.export.core.SerializableExportSource source = t3.utils.export.core.ExportSources.forNode(item.getData());
            if (source != null) {
                sources.add(source);
            }
        }
        return sources;
    }

    /**
     * Puts and returns a fresh list when the key has none; a key mapped to null is treated like a
     * missing key.
     */
    private List getOrCreateList(final String key, final HashMap map) {
        List list = (List) map.get(key);
        if (list == null) {
            list = new ArrayList();
            map.put(key, list);
        }
        return list;
    }

    /**
     * Refuses with IllegalStateException unless the database node has been expanded, refreshed and
     * has its children loaded, since the names come from the tree rather than from the server.
     */
    private void collectCollectionNames(final t3.utils.tree.DatabaseNode database, final HashMap map)
            throws IllegalStateException {
        if (!database.isExpanded() || !database.isRefreshed() || !database.isChildrenLoaded() || !database.isChildrenLoaded()) {
            throw new IllegalStateException("Please refresh or expand database '" + database.getName() + "' @ "
                    + database.getServerAddress() + " first\nin order to read in the database's collections.");
        }
        // The database's entry is replaced rather than merged with an earlier list.
        map.remove(database.getName());
        final List list = new ArrayList();
        map.put(database.getName(), list);
        // Names are added folder by folder: collections, views, aggregations, then index lists.
        // Example: database shop with collections orders and users and view recent maps to shop ->
        // [orders, users, recent].
        for (final CollectionNode node : (List<CollectionNode>) (List) database.getCollectionsFolder().getChildren()) {
            list.add(node.getName());
        }
        for (final t3.utils.tree.TableDataSource view : (List<t3.utils.tree.TableDataSource>) (List) database.getViewsFolder().getChildren()) {
            list.add(view.getName());
        }
        for (final AggregationNode agg : (List<AggregationNode>) (List) database.getAggregationsFolder().getChildren()) {
            list.add(agg.getName());
        }
        for (final IndexListNode index : (List<IndexListNode>) (List) database.getIndexListsFolder().getChildren()) {
            list.add(index.getName());
        }
    }

    /**
     * Nothing selected means nothing happens; otherwise only the first node is opened.
     */
    public void openSelectedNode() {
        final Object selected = getFirstSelected();
        if (null == selected) {
            return;
        }
        openNode(selected);
    }

    /**
     * Unavailable nodes are ignored, as are types other than collections and aggregations.
     */
    private void openNode(final Object o) {
        if (o instanceof CollectionNode) {
            final CollectionNode collection = (CollectionNode) o;
            if (collection.isUnavailable()) {
                return;
            }
            final Connection2 connection = collection.getConnection();
            // A collection opens only under its linked name and only when it has one; a collection
            // without a link does nothing here.
            if (collection.hasLinkedName()) {
                appWindow.openCollectionView(connection, collection.getDatabaseName(), collection.getLinkedName());
            }
        } else if (o instanceof AggregationNode) {
            final AggregationNode aggregation = (AggregationNode) o;
            if (aggregation.isUnavailable()) {
                return;
            }
            appWindow.openCollectionView(aggregation.getConnection(), aggregation.getDatabaseName(), aggregation.getName());
        }
    }

    /**
     * Needs exactly one collection or view; an unavailable one is ignored. The editor opens in the
     * editor stack's focused pane. Any other selection gets a hint and focus goes back to the
     * tree.
     */
    public void openAggregationEditor() {
        final Object node = getSingleSelected();
        if (node instanceof CollectionNode || node instanceof t3.utils.tree.TableDataSource) {
            final t3.utils.tree.NamedDataSource collection = (t3.utils.tree.NamedDataSource) node;
            if (collection.isUnavailable()) {
                return;
            }
            final Connection2 connection = collection.getConnection();
            appWindow.openAggregationEditor(appWindow.getEditorStack().getFocusedControl(), connection, collection.getDatabaseName(),
                    collection.getName(), true);
        } else {
            t3.utils.gui.dialogs.Dialogs.showInfo(tree.getShell(), "Aggregation Editor",
                    "Please select a collection or view in the connection tree in the left-hand pane.");
            tree.setFocus();
        }
    }

    /**
     * Reads only top-level rows, skipping rows that do not hold a ConnectionNode; the list follows
     * the tree's row order.
     */
    public List getConnections() {
        final TreeItem[] roots = tree.getItems();
        final List connections = new ArrayList();
        for (final TreeItem item : roots) {
            final Object data = item.getData();
            if (data instanceof t3.utils.tree.ConnectionNode) {
                connections.add(((t3.utils.tree.ConnectionNode) data).getConnection());
            }
        }
        return connections;
    }

    /**
     * Searches the top-level rows only and returns the first match, or null.
     */
    public Connection2 findConnectionById(final UUID uuid) {
        final TreeItem[] roots = tree.getItems();
        final List nodes = new ArrayList();
        for (final TreeItem item : roots) {
            final Object data = item.getData();
            if (data instanceof t3.utils.tree.ConnectionNode) {
                final t3.utils.tree.ConnectionNode node = (t3.utils.tree.ConnectionNode) data;
                // Objects.equals lets a null uuid match a connection whose uuid is also null.
                if (Objects.equals(node.getConnection().getUuid(), uuid)) {
                    return node.getConnection();
                }
            }
        }
        return null;
    }

    /**
     * Opens the aggregation editor for the query's collection and loads the query into it. A null
     * editor, when it could not be opened, ends here.
     */
    public void copyQueryToAggregation(final t3.utils.query.model.DataSource2 query) {
        final AggregationComposite agg = appWindow.openAggregationEditor(appWindow.getEditorStack().getFocusedControl(),
                query.getConnection(), query.getDatabaseName(), query.getCollectionName(), true);
        if (agg == null) {
            return;
        }
        // A failing load is logged but not shown to the user, and the opened editor stays open.
        try {
            agg.loadQuery(null, query);
        } catch (Exception e) {
            Logger.error(e, "Cannot copy query to Aggregation Editor: ");
        }
    }

    /**
     * The scope is a database, a database container, or a collection with its database; anything
     * else gets a hint and focus returns to the tree.
     */
    public void openMapReduce() {
        final Object selected = getFirstSelected();
        CollectionNode collection = null;
        t3.utils.tree.DatabaseNode database;
        if (selected instanceof t3.utils.tree.DatabaseNode) {
            database = (t3.utils.tree.DatabaseNode) selected;
        } else if (selected instanceof t3.utils.tree.folders.DatabaseContainer) {
            database = ((t3.utils.tree.folders.DatabaseContainer) selected).getDatabaseNode();
        } else {
            if (!(selected instanceof CollectionNode)) {
                t3.utils.gui.dialogs.Dialogs.showInfo(tree.getShell(), "Map-Reduce Tab",
                        "Please select a database or collection in the connection tree in the left-hand pane.");
                tree.setFocus();
                return;
            }
            collection = (CollectionNode) selected;
            database = collection.getDatabase();
        }
        // Database scopes pass a null collection name, so the tab starts on the database without a
        // collection.
        final String collName = (collection == null) ? null : collection.getName();
        appWindow.openMapReduceTab(appWindow.getEditorStack().getFocusedControl(),
                database.getConnection(), database.getName(), collName, null, null, null);
    }

    /**
     * Without a selection the user gets a hint and focus returns to the tree; otherwise the shell
     * opens in the given pane for the first selected node.
     */
    public void openIntelliShell(final FocusableControl control) {
        final Object selected = getFirstSelected();
        if (null == selected) {
            t3.utils.gui.dialogs.Dialogs.showInfo(tree.getShell(), "IntelliShell",
                    "Please select a server, database, collection, or view in the connection tree in the left-hand pane.");
            tree.setFocus();
            return;
        }
        openIntelliShellFor(selected, control);
    }

    /**
     * Works out the shell's database, origin and search term from the node type. Example:
     * collection orders in shop gives database shop, origin COLLECTION_FIND and search term
     * orders; a database node gives only its name, with no origin and an empty search term.
     */
    private void openIntelliShellFor(final Object o, final FocusableControl control) {
        // Non ConnectionNode2 objects are ignored, which is what lets openObject fall back here
        // for any node.
        if (!(o instanceof t3.utils.tree.ConnectionNode2)) {
            return;
        }
        String dbName = null;
        t3.eldanex.gui.editor.ShellOrigin op = null;
        String searchTerm = "";
        ReplicaMember replicaMember = null;
        final t3.utils.tree.ConnectionNode2 node = (t3.utils.tree.ConnectionNode2) o;
        final Connection2 connection = node.getConnection();
        if (node instanceof CollectionNode) {
            dbName = ((CollectionNode) node).getDatabaseName();
            op = t3.eldanex.gui.editor.ShellOrigin.COLLECTION_FIND;
            searchTerm = node.getName();
        } else if (node instanceof t3.utils.tree.TableDataSource) {
            dbName = ((t3.utils.tree.TableDataSource) node).getDatabaseName();
            op = t3.eldanex.gui.editor.ShellOrigin.COLLECTION_FIND;
            searchTerm = node.getName();
        } else if (node instanceof t3.utils.tree.DatabaseNode) {
            dbName = node.getName();
        } else if (node instanceof t3.utils.tree.ConnectionNode) {
            final t3.utils.tree.ConnectionNode server = (t3.utils.tree.ConnectionNode) node;
            // A server prefers a database named test, then its first listed database, and leaves
            // the name null when it lists none.
            if (server.findDatabase("test") != null) {
                dbName = "test";
            } else {
                final List dbs = server.getDatabases();
                if (!dbs.isEmpty()) {
                    dbName = ((t3.utils.tree.DatabaseNode) dbs.get(0)).getName();
                }
            }
        } else if (node instanceof t3.utils.tree.ReplicaMemberNode) {
            replicaMember = ((t3.utils.tree.ReplicaMemberNode) node).getReplicaMember();
            Logger.debug("Opening IntelliShell to replica member {0}", replicaMember);
            // A replica member node is expected to sit two levels below its server's
            // ConnectionNode; the cast fails otherwise.
            final t3.utils.tree.ConnectionNode server2 = (t3.utils.tree.ConnectionNode) node.getParentNode().getParentNode();
            if (server2.findDatabase("test") != null) {
                dbName = "test";
            } else {
                final List dbs2 = server2.getDatabases();
                if (!dbs2.isEmpty()) {
                    dbName = ((t3.utils.tree.DatabaseNode) dbs2.get(0)).getName();
                }
            }
        } else if (node instanceof t3.utils.tree.folders.DatabaseContainer) {
            dbName = ((t3.utils.tree.folders.DatabaseContainer) node).getDatabaseName();
        } else if (node instanceof IndexNode) {
            final IndexNode index = (IndexNode) node;
            if (index.getDatabase() != null) {
                dbName = index.getDatabase().getName();
            }
        } else if (node instanceof AggregationNode) {
            dbName = ((AggregationNode) node).getDatabaseName();
        } else if (node instanceof t3.utils.tree.OpenableNode) {
            dbName = ((t3.utils.tree.OpenableNode) node).getDatabaseName();
        } else if (node instanceof t3.utils.tree.CollectionNode2) {
            dbName = ((t3.utils.tree.CollectionNode2) node).getDatabaseName();
            op = t3.eldanex.gui.editor.ShellOrigin.GET_USER;
            searchTerm = node.getName();
        } else if (node instanceof t3.utils.tree.RoleNode) {
            dbName = ((t3.utils.tree.RoleNode) node).getDatabaseName();
            op = t3.eldanex.gui.editor.ShellOrigin.GET_ROLE;
            searchTerm = node.getName();
        }
        final ReplicaMember replicaMemberFinal = replicaMember;
        // The member supplier is passed only for replica members, and the node's colour is read
        // through getColor when the shell asks for it. Both trailing callbacks do nothing.
        appWindow.launchShell(control, connection, dbName, op, searchTerm,
                (replicaMemberFinal != null) ? (() -> replicaMemberFinal) : null, node::getColor,
                (Consumer<t3.utils.widgets.tabs.ComboField>) (tab -> {
                }), (Consumer<Exception>) (ex -> {
                }), null, null);
    }

    private void openIntelliShellForNode(final Object o) {
        openIntelliShellFor(o, appWindow.getEditorStack().getFocusedControl());
    }

    /**
     * Single selection only. Collections and views open with their own name; a database container
     * or a database opens with a null collection. Unavailable collections or views are ignored,
     * and other selections get a hint.
     */
    public void openSqlQuery(final FocusableControl control) {
        final Object selected = getSingleSelected();
        if (selected instanceof CollectionNode || selected instanceof t3.utils.tree.TableDataSource) {
            final t3.utils.tree.NamedDataSource collection = (t3.utils.tree.NamedDataSource) selected;
            if (collection.isUnavailable()) {
                return;
            }
            appWindow.openCollectionView(control, collection.getConnection(), collection.getDatabaseName(),
                    collection.getName());
        } else if (selected instanceof t3.utils.tree.folders.DatabaseContainer) {
            final t3.utils.tree.folders.DatabaseContainer db = (t3.utils.tree.folders.DatabaseContainer) selected;
            appWindow.openCollectionView(control, db.getConnection(), db.getDatabaseName(), null);
        } else if (selected instanceof t3.utils.tree.DatabaseNode) {
            final t3.utils.tree.DatabaseNode db2 = (t3.utils.tree.DatabaseNode) selected;
            appWindow.openCollectionView(control, db2.getConnection(), db2.getName(), null);
        } else {
            t3.utils.gui.dialogs.Dialogs.showInfo(tree.getShell(), "SQL Tab",
                    "Please select a database, collection, or view in the connection tree in the left-hand pane.");
            tree.setFocus();
        }
    }

    public void openSqlDefault() {
        openSqlQuery(appWindow.getEditorStack().getFocusedControl());
    }

    public void openSearchDefault() {
        openSearchFor(appWindow.getEditorStack().getFocusedControl());
    }

    /**
     * Sets the search scope by node: a server searches the whole connection, a database container
     * or database that database, a collection only itself. Single selection only; anything else
     * gets a hint.
     */
    public void openSearchFor(final FocusableControl control) {
        final Object selected = getSingleSelected();
        if (selected instanceof t3.utils.tree.ConnectionNode) {
            appWindow.openSearchTab(control, ((t3.utils.tree.ConnectionNode) selected).getConnection(), null,
                    null);
        } else if (selected instanceof t3.utils.tree.folders.DatabaseContainer) {
            appWindow.openSearchTab(control, ((t3.utils.tree.folders.DatabaseContainer) selected).getConnection(),
                    ((t3.utils.tree.folders.DatabaseContainer) selected).getDatabaseName(), null);
        } else if (selected instanceof t3.utils.tree.DatabaseNode) {
            appWindow.openSearchTab(control, ((t3.utils.tree.DatabaseNode) selected).getConnection(),
                    ((t3.utils.tree.DatabaseNode) selected).getName(), null);
        } else if (selected instanceof CollectionNode) {
            appWindow.openSearchTab(control, ((CollectionNode) selected).getConnection(),
                    ((CollectionNode) selected).getDatabaseName(), ((CollectionNode) selected).getName());
        } else {
            t3.utils.gui.dialogs.Dialogs.showInfo(tree.getShell(), "Search in...",
                    "Please select a connection/database/collection in the connection tree in the left-hand pane.");
            tree.setFocus();
        }
    }

    public void openAndRefresh() {
        appWindow.updateMenusFor(appWindow.getEditorStack());
        // ArrayUtils.isNotEmpty treats a null selection, as a disposed tree gives, as empty, so
        // the window is told that nothing is selected.
        if (org.apache.commons.lang3.ArrayUtils.isNotEmpty(getSelectedData())) {
            appWindow.onConnectionSelected(tree.getShell());
        } else {
            appWindow.onNothingSelected(tree.getShell());
        }
    }

    /**
     * True when the selection can be handled as one job. Every node must be a ConnectionNode2 on
     * the same connection object, compared by identity, and an index reached before any data
     * source returns false. A selection with no data source, such as two databases of one server,
     * gives true.
     */
    private boolean isAggregatable() {
        final Object[] selection = getSelectedData();
        if (null == selection || selection.length == 0) {
            return false;
        }
        Connection2 connection = null;
        for (final Object o : selection) {
            if (!(o instanceof t3.utils.tree.ConnectionNode2)) {
                return false;
            }
            final t3.utils.tree.ConnectionNode2 node = (t3.utils.tree.ConnectionNode2) o;
            if (connection == null) {
                connection = node.getConnection();
            }
            // all selected nodes must belong to the same connection instance
            if (connection != node.getConnection()) {
                return false;
            }
            // An index in the selection makes the answer false as soon as the loop reaches it.
            if (node instanceof IndexNode) {
                return false;
            }
            // The first NamedDataSource ends the loop: its availability is the answer, and nodes
            // after it are not checked.
            if (node instanceof t3.utils.tree.NamedDataSource) {
                return !((t3.utils.tree.NamedDataSource) node).isUnavailable();
            }
        }
        return true;
    }

    public NodeState getDetailsPage() {
        final NodeState state = new NodeState();
        // Picks the state getter by the first selected node's type. The checks run in order and
        // the first match wins, so a node matching several types gets the earlier getter; with no
        // match the untouched new NodeState is returned.
        final Object selected = getFirstSelected();
        if (selected instanceof t3.utils.tree.ConnectionNode) {
            return getServerMenuState();
        }
        if (selected instanceof t3.utils.tree.DatabaseNode) {
            return getDatabaseMenuState();
        }
        if (selected instanceof t3.utils.tree.folders.CollectionItemContainer) {
            return getCollectionItemMenuState();
        }
        if (selected instanceof IndexListNode) {
            return getSystemCollectionMenuState();
        }
        if (selected instanceof t3.utils.tree.folders.ContainerNode) {
            return getCollectionsMenuState();
        }
        if (selected instanceof CollectionNode) {
            return getCollectionMenuState();
        }
        if (selected instanceof IndexNode) {
            return getDocumentMenuState();
        }
        if (selected instanceof t3.utils.tree.folders.BucketContainer) {
            return getBucketsMenuState();
        }
        if (selected instanceof AggregationNode) {
            return getBucketMenuState();
        }
        if (selected instanceof t3.utils.tree.folders.ViewContainer) {
            return getViewsMenuState();
        }
        if (selected instanceof t3.utils.tree.TableDataSource) {
            return getViewMenuState();
        }
        if (selected instanceof t3.utils.tree.ReplicaMemberNode) {
            return getServerMenuState();
        }
        if (selected instanceof t3.utils.tree.folders.FunctionContainer) {
            return getStoredFunctionMenuState();
        }
        if (selected instanceof t3.utils.tree.OpenableNode) {
            return getOpenableMenuState();
        }
        if (selected instanceof t3.utils.tree.folders.CollectionContainer) {
            return getUserMenuState();
        }
        if (selected instanceof t3.utils.tree.CollectionNode2) {
            return getItemMenuState();
        }
        if (selected instanceof t3.utils.tree.folders.DocumentContainer) {
            return getRoleMenuState();
        }
        if (selected instanceof t3.utils.tree.RoleNode) {
            return getSelectableMenuState();
        }
        return state;
    }



    /**
     * Menu state for selected database nodes.
     */
    public NodeState getDatabaseMenuState() {
        // The flags start from a new NodeState and are set only for database selections; an empty
        // selection returns it untouched.
        NodeState nodeState = new NodeState();

        final List<DatabaseNode> collections = new ArrayList<>();
        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0)
            return nodeState;


        // Connection of the selected nodes (the last one found)
        app.utils.connman.Connection2 connection = null;
        // Keeps the connection of the last ConnectionNode2 in the selection; when every node is on
        // one connection, that is the connection.
        for (final Object o : selection) {
            if (o instanceof ConnectionNode2) {
                final ConnectionNode2 cn = (ConnectionNode2) o;
                connection = cn.getConnection();
            }
        }

        final boolean all_belong_to_one_connection = allSameConnection(selection);
        boolean all_belong_to_databases = true;

        // Collects the databases and notes whether any is read-only. A non-database node clears
        // the only-databases flag, and an index anywhere returns the untouched state.
        for (final Object o : selection) {
            if (o instanceof DatabaseNode) {
                final DatabaseNode db = (DatabaseNode) o;
                collections.add(db);
                if (db.isReadOnly())
                    nodeState.readOnly = true;
                continue;
            }
            // An index in the selection leaves the menu empty
            if (o instanceof IndexNode)
                return nodeState;

            all_belong_to_databases = false;

        }

        // A selection without any database leaves every flag untouched.
        if (collections.isEmpty())
            return nodeState;

        boolean allow_operations_with_connection = connection.isSharded() || connection.isReplicaSet();


        // Most flags need one connection, only databases and exactly one database. Example: two
        // databases of one server give intelliShell false, but copyDatabase, copyName and
        // dropEnabled true, and multiple true.
        nodeState.intelliShell = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;


        nodeState.sql = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.searchValues = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.copyCollections = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        // Copying and copying names accept any number of databases, even across connections.
        nodeState.copyDatabase = all_belong_to_databases;

        nodeState.copyName = all_belong_to_databases;

        // Pasting into a database needs a single database, a non-empty clipboard without indexes,
        // and hasRoot false. copyDatabases sets hasRoot, so databases copied that way paste onto a
        // server, while copyDatabase leaves it false and its database can be pasted into another
        // database.
        nodeState.canPaste = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1 && !clipboard.isEmpty() && clipboard.indexes.isEmpty() && !clipboard.hasRoot;

        nodeState.exportable = isAggregatable();

        nodeState.importable = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.dropEnabled = all_belong_to_one_connection && all_belong_to_databases;

        // addCollection also gates addView, which in addition needs the connection to report
        // server version 3.3 or later.
        nodeState.addCollection = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        // add view
        nodeState.addView = nodeState.addCollection && connection.isAtLeast(t3.utils.connman.version.MongoServerVersion.ofMajorMinor(3, 3));

        nodeState.manageUsers = nodeState.manageRoles = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.storedFunctions = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.databaseStatistics = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.queryProfiler = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.collectionStatistics = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.currentOperations = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.serverInfo = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        nodeState.refresh = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;
        nodeState.canRefreshDatabase = nodeState.refresh;

        nodeState.compare = all_belong_to_one_connection && all_belong_to_databases && collections.size() == 1;

        // multiple is true for two or more databases and drives the singular or plural labels.
        nodeState.multiple = collections.size() > 1;
        nodeState.itemMenu = all_belong_to_databases && collections.size() == 1;

        return nodeState;
    }

    /**
     * Adds items in fixed groups, each guarded by its flag from getDatabaseMenuState; separators
     * follow only groups that can appear. A read-only database keeps its import, add, role,
     * function and statistics items, but disabled.
     */
    private void addDatabaseMenuItems(final Menu parent) {
        NodeState menuState = getDatabaseMenuState();
        if (menuState.intelliShell)
            addIntelliShellItem(parent, "Open Inte&lliShell");
        if (menuState.sql)
            addOpenSqlItem(parent);
        if (menuState.searchValues)
            addSearchValuesItem(parent);
        // One separator closes the open-in group when any of its three items was requested.
        if (menuState.intelliShell || menuState.sql || menuState.searchValues)
            ContextMenuHelper.addSeparator(parent);
        if (menuState.copyDatabase)
            addCopyDatabaseItem(parent, menuState);
        if (menuState.copyCollections)
            addCopyAllCollectionsItem(parent, menuState);
        if (menuState.copyName)
            addCopyNameItem(parent, menuState);
        if (menuState.canPaste)
            addPasteCollectionsItem(parent);
        if (menuState.exportable)
            addPlainItem(parent, "&Export Collections...");
        if (menuState.importable)
            addEnabledTextItem(parent, "&Import Collections...", !menuState.readOnly);


        // The SQL migration submenu appears only when the state allows a migration direction; the
        // two booleans place a separator before it and none after.
        addSqlMigrationMenu(parent, menuState, true, false);
        if (menuState.itemMenu)
            addItemMenu(parent, menuState, true, false);
        // Drop sits behind its own separator, apart from the copy and paste items.
        if (menuState.dropEnabled) {
            ContextMenuHelper.addSeparator(parent);
            addDropDatabaseItem(parent, menuState);
        }
        if (menuState.addCollection) {
            ContextMenuHelper.addSeparator(parent);
            addActionItem(parent, "Add &Collection...", !menuState.readOnly);
            if (menuState.addView)
                addAggregationAddItem(parent, "Add &View...", !menuState.readOnly);
            addGridFsBucketItem(parent, !menuState.readOnly);
            ContextMenuHelper.addSeparator(parent);
        }

        if (menuState.manageUsers)
            addManageUsersItem(parent);
        if (menuState.manageRoles)
            addRolesItem(parent, "Ma&nage Roles", !menuState.readOnly);
        if (menuState.storedFunctions) {
            addStoredFunctionsItem(parent, !menuState.readOnly);
            ContextMenuHelper.addSeparator(parent);
        }

        if (menuState.databaseStatistics)
            addDatabaseStatisticsItem(parent, !menuState.readOnly);
        if (menuState.queryProfiler)
            addQueryProfilerItem(parent, () -> Telemetry.INSTANCE.logQueryProfilerFromConnectionTreeDatabase());
        if (menuState.collectionStatistics)
            addCollectionStatisticsItem(parent, !menuState.readOnly);

        if (menuState.currentOperations)
            addCurrentOperationsItem(parent, !menuState.readOnly);
        if (menuState.serverInfo) {
            buildServerInfoMenu(parent);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.refresh) {
            addRefreshSelectedTreeItem(parent);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.compare)
            addCompareItem(parent);

    }

    /**
     * State for an index folder row: a selection with no ConnectionNode2 returns the untouched
     * state.
     */
    public NodeState getIndexesMenuState() {
        NodeState nodeState = new NodeState();
        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0)
            return nodeState;

        app.utils.connman.Connection2 connection = null;
        for (final Object o : selection) {
            if (o instanceof ConnectionNode2)
                connection = ((ConnectionNode2) o).getConnection();
        }
        if (connection == null)
            return nodeState;

        // Adding an index and showing properties need exactly one selected node; pasting needs
        // indexes on the clipboard.
        nodeState.addIndex = selection.length == 1;
        nodeState.canPaste = !nodeState.multiple && clipboard.containsIndexes();
        nodeState.properties = selection.length == 1;
        return nodeState;
    }

    /**
     * Flags for collection rows. System collections and other node types clear only_collections
     * but let the method continue, while an index anywhere returns the untouched state.
     */
    public NodeState getCollectionMenuState() {
        NodeState nodeState = new NodeState();

        final List<CollectionNode> collections = new ArrayList<>();
        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0)
            return nodeState;

        app.utils.connman.Connection2 connection = null;
        for (final Object o : selection) {
            if (o instanceof ConnectionNode2)
                connection = ((ConnectionNode2) o).getConnection();
        }

        final boolean same_connection = allSameConnection(selection);
        // same_database is evaluated only when every node shares one connection, so it implies
        // same_connection.
        final boolean same_database = same_connection && allSameDatabase(selection);
        boolean only_collections = true;

        for (final Object o : selection) {
            if (o instanceof SystemCollectionNode) {
                only_collections = false;
                continue;
            }
            if (o instanceof CollectionNode) {
                collections.add((CollectionNode) o);
                continue;
            }
            if (o instanceof IndexNode)
                return nodeState;

            only_collections = false;
        }

        if (collections.isEmpty())
            return nodeState;
        if (connection == null)
            return nodeState;

        // Open and tool flags need one connection, only collections and exactly one of them.
        // Example: two collections of one database give copy, drop, clear and refresh, but no open
        // items.
        nodeState.intelliShell = same_connection && only_collections && collections.size() == 1;
        nodeState.openCollection = same_connection && only_collections && collections.size() == 1;
        nodeState.sql = nodeState.openCollection;
        nodeState.openAggregation = nodeState.openCollection;
        nodeState.mapReduce = nodeState.openCollection;
        nodeState.searchValues = nodeState.openCollection;
        nodeState.rename = same_connection && only_collections && collections.size() == 1;
        nodeState.duplicate = same_connection && only_collections && collections.size() == 1;
        // The GridFS view is offered only when the single collection reports isBucketCollection.
        nodeState.openBucket = nodeState.openCollection && collections.get(0).isBucketCollection();
        // Copying needs only collections from one database; their count does not matter.
        nodeState.copyCollections = nodeState.canCopy = same_database && only_collections;
        nodeState.copyName = only_collections;
        nodeState.exportable = isAggregatable();
        nodeState.importable = same_connection && only_collections && collections.size() == 1;
        nodeState.dropEnabled = nodeState.clear = same_connection && only_collections;
        nodeState.addIndex = same_connection && only_collections && collections.size() == 1;
        // The validator item needs one collection that reports supportsValidation.
        nodeState.editValidator = same_connection && only_collections && collections.size() == 1 && collections.get(0).supportsValidation();
        nodeState.addView = same_connection && only_collections && collections.size() == 1 && connection.isAtLeast(t3.utils.connman.version.MongoServerVersion.ofMajorMinor(3, 3));
        nodeState.collectionStatistics = same_connection && only_collections && collections.size() == 1;
        nodeState.queryProfiler = same_connection && only_collections && collections.size() == 1;
        nodeState.currentOperations = same_connection && only_collections && collections.size() == 1;
        nodeState.serverInfo = same_connection && only_collections && collections.size() == 1;
        nodeState.refresh = same_connection && only_collections;
        nodeState.canRefreshCollection = nodeState.refresh;
        nodeState.schemaTools = same_connection && only_collections && collections.size() == 1;
        nodeState.dataTools = same_connection && only_collections && collections.size() == 1;
        nodeState.properties = same_connection && only_collections && collections.size() == 1;
        nodeState.collectionStatistics = same_connection && only_collections && collections.size() == 1;
        nodeState.serverInfo = same_connection && only_collections && collections.size() == 1;
        nodeState.multiple = collections.size() > 1;
        nodeState.objectActions = only_collections && same_connection;
        nodeState.itemMenu = only_collections && collections.size() == 1;

        // Only collections or indexes can be pasted into a collection
        final boolean can_paste = !clipboard.containsDatabases() && !clipboard.containsViews() && !clipboard.containsSystemCollections() && !clipboard.containsBuckets() && (clipboard.containsCollections() || clipboard.containsIndexes());
        // Pasting into a collection needs one collection and a clipboard with no databases, views,
        // system collections or buckets, but with collections or indexes. Example: copied indexes
        // allow a paste; copied buckets do not.
        nodeState.canPaste = !nodeState.multiple && only_collections && can_paste;

        return nodeState;
    }

    /**
     * The open item becomes the menu's default, and Enter is shown on whichever open item matches
     * the default collection view setting, the same choice openForTabType makes on double-click.
     */
    private void addCollectionMenuItems(final Menu parent) {
        NodeState menuState = getCollectionMenuState();
        if (menuState.openBucket && addOpenGridFsViewItem(parent) != null)
            ContextMenuHelper.addSeparator(parent);
        if (menuState.openCollection) {
            final MenuItem openItem = addOpenCollectionTabItem(parent);
            if (openItem != null) {
                // Only the collection-view setting puts Enter on this item, though it is the
                // default item in every case.
                if (AppSettings.getInstance().getDefaultCollectionViewType() == DefaultView.COLLECTION_VIEW)
                    openItem.setAccelerator(SWT.CR);
                parent.setDefaultItem(openItem);
            }
            addOpenCollectionPageSizeItem(parent);
        }
        if (menuState.intelliShell) {
            final MenuItem shellItem = addIntelliShellItem(parent, "Open Inte&lliShell");
            if (shellItem != null && AppSettings.getInstance().getDefaultCollectionViewType() == DefaultView.INTELLISHELL)
                shellItem.setAccelerator(SWT.CR);
        }
        if (menuState.sql) {
            final MenuItem sqlItem = addOpenSqlItem(parent);
            if (sqlItem != null && AppSettings.getInstance().getDefaultCollectionViewType() == DefaultView.SQL)
                sqlItem.setAccelerator(SWT.CR);
        }
        if (menuState.openAggregation) {
            final MenuItem aggregationItem = addOpenAggregationEditorItem(parent);
            if (aggregationItem != null && AppSettings.getInstance().getDefaultCollectionViewType() == DefaultView.AGGREGATION_BUILDER)
                aggregationItem.setAccelerator(SWT.CR);
        }
        if (menuState.mapReduce)
            addOpenMapReduceItem(parent);
        if (menuState.searchValues) {
            addSearchValuesItem(parent);
            ContextMenuHelper.addSeparator(parent);
        }

        // Tracks whether any import, export, copy or paste item was added, so the separator after
        // that group appears only when the group has items.
        boolean transfer_items_added = false;
        if (menuState.exportable) {
            transfer_items_added = true;
            addPlainItem(parent, "&Export " + TextUtils.pluralize("Collection", !menuState.multiple) + "...");
        }
        if (menuState.importable) {
            transfer_items_added = true;
            addEnabledTextItem(parent, "&Import Data...", true);
        }
        if (menuState.copyCollections) {
            transfer_items_added = true;
            addCopyCollectionItem(parent, menuState.multiple);
        }
        if (menuState.copyName) {
            transfer_items_added = true;
            addCopyNameItem(parent, menuState);
        }
        if (menuState.canPaste) {
            transfer_items_added = true;
            addPasteCollectionsItem(parent);
        }
        // No separator is added for an empty transfer group, so two separators never sit next to
        // each other from this step.
        if (transfer_items_added)
            ContextMenuHelper.addSeparator(parent);

        addSqlMigrationMenu(parent, menuState, false, true);
        if (menuState.itemMenu)
            addItemMenu(parent, menuState, false, true);
        if (menuState.rename)
            addRenameCollectionItem(parent);
        if (menuState.duplicate) {
            final SmartMenuItem duplicateItem = new SmartMenuItem(parent, SWT.PUSH);
            duplicateItem.setText("D&uplicate Collection");
            duplicateItem.refreshText();
            duplicateItem.addSelectionListener(new DuplicateCollectionListener(this));
        }
        if (menuState.clear)
            addClearCollectionItem(parent, menuState);
        if (menuState.dropEnabled) {
            addDropCollectionItem(parent, menuState);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.addIndex)
            addTextItem(parent, "Add Inde&x...");
        if (menuState.editValidator) {
            final SmartMenuItem validatorItem = new SmartMenuItem(parent, SWT.PUSH);
            validatorItem.setText("Add / Edit &Validator...");
            validatorItem.refreshText();
            validatorItem.addSelectionListener(new EditValidatorListener(this));
        }
        if (menuState.addView)
            addAggregationAddItem(parent, "Add Vie&w Here...", true);
        ContextMenuHelper.addSeparator(parent);
        if (menuState.objectActions)
            addDataMaskingItem(parent, menuState, "Collection");
        if (menuState.schemaTools)
            addAnalyzeSchemaItem(parent);
        if (menuState.dataTools)
            addReschemaItem(parent);
        if (menuState.refresh) {
            addRefreshSelectedTreeItem(parent);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.queryProfiler)
            addQueryProfilerItem(parent, () -> Telemetry.INSTANCE.logQueryProfilerFromConnectionTreeCollection());
        if (menuState.currentOperations)
            addCurrentOperationsItem(parent, true);
        if (menuState.collectionStatistics)
            addCollectionStatisticsItem(parent);
        if (menuState.serverInfo) {
            buildServerInfoMenu(parent);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.properties)
            addPropertiesItem(parent);
    }

    /**
     * Same pattern as collections but for ViewNode rows: any other node clears only_views, and
     * single means one connection, only views and exactly one view.
     */
    public NodeState getViewMenuState() {
        NodeState nodeState = new NodeState();

        final List<ViewNode> views = new ArrayList<>();
        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0)
            return nodeState;

        final boolean same_connection = allSameConnection(selection);
        final boolean same_database = same_connection && allSameDatabase(selection);
        boolean only_views = true;

        for (final Object o : selection) {
            if (o instanceof ViewNode)
                views.add((ViewNode) o);
            else
                only_views = false;
        }

        if (views.isEmpty())
            return nodeState;

        // One shared flag drives every single-view action, so they appear and vanish together.
        final boolean single = same_connection && only_views && views.size() == 1;
        nodeState.intelliShell = single;
        nodeState.openCollection = single;
        // Editing needs the view's pipeline; a view whose pipeline is null can still be opened and
        // renamed.
        nodeState.editView = single && views.get(0).getView().pipeline != null;
        nodeState.openAggregation = nodeState.openCollection;
        nodeState.sql = nodeState.openCollection;
        nodeState.rename = single;
        nodeState.copyName = only_views;
        nodeState.copyCollections = nodeState.canCopy = same_database && only_views;
        nodeState.exportable = isAggregatable();
        nodeState.addView = single;
        nodeState.dropEnabled = nodeState.clear = same_connection && only_views;
        nodeState.collectionStatistics = single;
        nodeState.currentOperations = single;
        nodeState.serverInfo = single;
        nodeState.schemaTools = single;
        nodeState.dataTools = single;
        nodeState.multiple = views.size() > 1;
        nodeState.objectActions = only_views && same_connection;
        nodeState.itemMenu = single;
        return nodeState;
    }

    /**
     * Open View Tab becomes the default item; Enter follows the default collection view setting,
     * as for collections.
     */
    private void addViewMenuItems(final Menu parent) {
        NodeState menuState = getViewMenuState();
        if (menuState.openCollection) {
            final MenuItem openItem = addOpenViewTabItem(parent);
            if (openItem != null) {
                if (AppSettings.getInstance().getDefaultCollectionViewType() == DefaultView.COLLECTION_VIEW)
                    openItem.setAccelerator(SWT.CR);
                parent.setDefaultItem(openItem);
            }
            addOpenViewPageSizeItem(parent);
        }
        if (menuState.intelliShell) {
            final MenuItem shellItem = addIntelliShellItem(parent, "Open Inte&lliShell");
            if (shellItem != null && AppSettings.getInstance().getDefaultCollectionViewType() == DefaultView.INTELLISHELL)
                shellItem.setAccelerator(SWT.CR);
        }
        if (menuState.sql) {
            final MenuItem sqlItem = addOpenSqlItem(parent);
            if (sqlItem != null && AppSettings.getInstance().getDefaultCollectionViewType() == DefaultView.SQL)
                sqlItem.setAccelerator(SWT.CR);
        }
        if (menuState.openAggregation) {
            final MenuItem aggregationItem = addOpenAggregationEditorItem(parent);
            if (aggregationItem != null) {
                if (AppSettings.getInstance().getDefaultCollectionViewType() == DefaultView.AGGREGATION_BUILDER)
                    aggregationItem.setAccelerator(SWT.CR);
                ContextMenuHelper.addSeparator(parent);
            }
        }
        if (menuState.exportable)
            addPlainItem(parent, "&Export " + TextUtils.pluralize("View", !menuState.multiple) + "...");
        if (menuState.copyCollections)
            addCopyViewItem(parent, menuState);
        if (menuState.copyName) {
            addCopyNameItem(parent, menuState);
            ContextMenuHelper.addSeparator(parent);
        }

        addSqlMigrationMenu(parent, menuState, false, true);
        if (menuState.itemMenu)
            addItemMenu(parent, menuState, false, true);
        if (menuState.editView)
            addEditViewItem(parent);
        if (menuState.rename)
            addRenameViewItem(parent);
        if (menuState.dropEnabled) {
            addDropViewItem(parent, menuState);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.addView) {
            addAggregationAddItem(parent, "Add Vie&w Here...", true);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.objectActions)
            addDataMaskingItem(parent, menuState, "View");
        if (menuState.schemaTools)
            addAnalyzeSchemaItem(parent);
        if (menuState.dataTools) {
            addReschemaItem(parent);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.currentOperations)
            addCurrentOperationsItem(parent, true);
        if (menuState.serverInfo) {
            buildServerInfoMenu(parent);
            ContextMenuHelper.addSeparator(parent);
        }
    }

    /**
     * Bucket flags: single means one connection, only buckets and exactly one bucket; copying
     * needs only buckets from one database.
     */
    public NodeState getBucketMenuState() {
        NodeState nodeState = new NodeState();

        final List<BucketNode> buckets = new ArrayList<>();
        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0)
            return nodeState;

        final boolean same_connection = allSameConnection(selection);
        final boolean same_database = same_connection && allSameDatabase(selection);
        boolean only_buckets = true;

        for (final Object o : selection) {
            if (o instanceof BucketNode)
                buckets.add((BucketNode) o);
            else
                only_buckets = false;
        }

        if (buckets.isEmpty())
            return nodeState;

        final boolean single = same_connection && only_buckets && buckets.size() == 1;
        nodeState.intelliShell = single;
        nodeState.sql = single;
        nodeState.openBucket = nodeState.gridFsEnabled = single;
        nodeState.singleBucket = buckets.size() == 1;
        nodeState.copyCollections = nodeState.canCopy = nodeState.copyEnabled = same_database && only_buckets;
        nodeState.copyName = only_buckets;
        // Pasting onto a bucket needs a single bucket and buckets on the clipboard.
        nodeState.canPaste = single && clipboard.containsBuckets();
        nodeState.exportable = isAggregatable();
        nodeState.dropEnabled = nodeState.clear = same_connection && only_buckets;
        nodeState.serverInfo = single;
        nodeState.multiple = buckets.size() > 1;
        nodeState.itemMenu = single;
        return nodeState;
    }

    /**
     * Builds the bucket menu from getBucketMenuState; the GridFS view item, when added, gets Enter
     * and becomes the default regardless of the default view setting.
     */
    private void addBucketMenuItems(final Menu parent) {
        NodeState menuState = getBucketMenuState();
        if (menuState.openBucket) {
            final MenuItem openItem = addOpenGridFsViewItem(parent);
            if (openItem != null) {
                openItem.setAccelerator(SWT.CR);
                parent.setDefaultItem(openItem);
            }
        }
        if (menuState.exportable)
            addPlainItem(parent, "&Export " + TextUtils.pluralize("Bucket", !menuState.multiple) + "...");
        if (menuState.copyCollections)
            addCopyBucketItem(parent, menuState);
        if (menuState.copyName) {
            addCopyNameItem(parent, menuState);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.itemMenu)
            addItemMenu(parent, menuState, false, true);
        if (menuState.dropEnabled) {
            addDropBucketItem(parent, menuState);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.intelliShell) {
            addIntelliShellItem(parent, "Open Inte&lliShell");
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.serverInfo) {
            buildServerInfoMenu(parent);
            ContextMenuHelper.addSeparator(parent);
        }
    }

    /**
     * System collection flags follow the collection rules, with an index anywhere returning the
     * untouched state.
     */
    public NodeState getSystemCollectionMenuState() {
        NodeState nodeState = new NodeState();
        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0)
            return nodeState;

        final List<SystemCollectionNode> collections = new ArrayList<>();
        app.utils.connman.Connection2 connection = null;
        for (final Object o : selection) {
            if (o instanceof ConnectionNode2)
                connection = ((ConnectionNode2) o).getConnection();
        }

        final boolean same_connection = allSameConnection(selection);
        final boolean same_database = same_connection && allSameDatabase(selection);
        boolean only_system_collections = true;

        for (final Object o : selection) {
            if (o instanceof SystemCollectionNode) {
                collections.add((SystemCollectionNode) o);
                continue;
            }
            if (o instanceof IndexNode)
                return nodeState;

            only_system_collections = false;
        }

        if (collections.isEmpty())
            return nodeState;
        if (connection == null)
            return nodeState;

        // One system collection that is not copyable blocks the copy for the whole selection.
        boolean all_copyable = true;
        for (final SystemCollectionNode collection : collections) {
            if (!collection.isCopyable()) {
                all_copyable = false;
                break;
            }
        }

        final boolean single = same_connection && only_system_collections && collections.size() == 1;
        nodeState.intelliShell = single;
        nodeState.addIndex = single;
        nodeState.openCollection = single;
        nodeState.sql = single;
        nodeState.openAggregation = nodeState.openCollection;
        nodeState.mapReduce = nodeState.openCollection;
        nodeState.searchValues = nodeState.openCollection;
        // Copying needs one database, only system collections, and every one of them copyable.
        nodeState.copyCollections = nodeState.canCopy = same_database && only_system_collections && all_copyable;
        nodeState.copyName = only_system_collections;
        nodeState.exportable = isAggregatable();
        nodeState.importable = single;
        // Adding a view needs a single system collection on a server of version 3.3 or later.
        nodeState.addView = single && connection.isAtLeast(t3.utils.connman.version.MongoServerVersion.ofMajorMinor(3, 3));
        nodeState.collectionStatistics = single;
        nodeState.currentOperations = single;
        nodeState.refresh = same_connection && only_system_collections;
        nodeState.canRefreshCollection = nodeState.refresh;
        nodeState.schemaTools = single;
        nodeState.properties = single;
        nodeState.collectionStatistics = single;
        nodeState.serverInfo = single;
        nodeState.multiple = collections.size() > 1;
        return nodeState;
    }

    /**
     * Menu for an empty selection: just the connect item and a separator; populateMenu adds its
     * global items after it.
     */
    private void addConnectMenuItems(final Menu parent) {
        addConnectItem(parent, "Connect...");
        ContextMenuHelper.addSeparator(parent);
    }

    /**
     * Returns the item so a caller can adjust it further.
     */
    private SmartMenuItem addConnectItem(final Menu parent, final String text) {
        final SmartMenuItem connectItem = new SmartMenuItem(parent, SWT.NONE);
        connectItem.setText(text);
        connectItem.refreshText();
        // Ties the item to the MAIN_MENU_FILE_CONNECT command id.
        ActionIdBinder.bind(connectItem, CommandId.MAIN_MENU_FILE_CONNECT);
        connectItem.addSelectionListener(new ConnectListener(this));
        return connectItem;
    }

    private void addSystemCollectionMenuItems(final Menu parent) {
        // Builds the same open, copy and tool groups as a collection menu, driven by
        // getSystemCollectionMenuState.
        NodeState menuState = getSystemCollectionMenuState();
        if (menuState.storedFunctions) {
            final SmartMenuItem functionsItem = addEditStoredFunctionsItem(parent, "Add / Edit Stored &Functions");
            functionsItem.setAccelerator(SWT.CR);
            parent.setDefaultItem(functionsItem);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.openCollection) {
            final MenuItem openItem = addOpenCollectionTabItem(parent);
            if (openItem != null) {
                if (AppSettings.getInstance().getDefaultCollectionViewType() == DefaultView.COLLECTION_VIEW)
                    openItem.setAccelerator(SWT.CR);
                parent.setDefaultItem(openItem);
            }
            addOpenCollectionPageSizeItem(parent);
        }
        if (menuState.intelliShell) {
            final MenuItem shellItem = addIntelliShellItem(parent, "Open Inte&lliShell");
            if (shellItem != null && AppSettings.getInstance().getDefaultCollectionViewType() == DefaultView.INTELLISHELL)
                shellItem.setAccelerator(SWT.CR);
        }
        if (menuState.sql) {
            final MenuItem sqlItem = addOpenSqlItem(parent);
            if (sqlItem != null && AppSettings.getInstance().getDefaultCollectionViewType() == DefaultView.SQL)
                sqlItem.setAccelerator(SWT.CR);
        }
        if (menuState.openAggregation) {
            final MenuItem aggregationItem = addOpenAggregationEditorItem(parent);
            if (aggregationItem != null && AppSettings.getInstance().getDefaultCollectionViewType() == DefaultView.AGGREGATION_BUILDER)
                aggregationItem.setAccelerator(SWT.CR);
        }
        if (menuState.mapReduce)
            addOpenMapReduceItem(parent);
        if (menuState.searchValues) {
            addSearchValuesItem(parent);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.exportable)
            addPlainItem(parent, "&Export " + TextUtils.pluralize("Collection", !menuState.multiple) + "...");
        if (menuState.importable)
            addEnabledTextItem(parent, "&Import Data...", true);
        if (menuState.copyCollections)
            addCopyCollectionNodeItem(parent, menuState);
        if (menuState.copyName) {
            addCopyNameItem(parent, menuState);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.addIndex)
            addTextItem(parent, "Add Inde&x...");
        if (menuState.addView)
            addAggregationAddItem(parent, "Add Vie&w Here...", true);
        ContextMenuHelper.addSeparator(parent);
        if (menuState.schemaTools)
            addAnalyzeSchemaItem(parent);
        if (menuState.refresh) {
            addRefreshSelectedTreeItem(parent);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.currentOperations)
            addCurrentOperationsItem(parent, true);
        if (menuState.collectionStatistics)
            addCollectionStatisticsItem(parent);
        if (menuState.serverInfo) {
            buildServerInfoMenu(parent);
            ContextMenuHelper.addSeparator(parent);
        }
        if (menuState.properties)
            addPropertiesItem(parent);
    }

    /** The items of an indexes folder: add an index, paste copied indexes, properties. */
    private void addIndexMenuItems(final Menu parent) {
        NodeState menuState = getIndexesMenuState();
        if (menuState.addIndex)
            addTextItem(parent, "Add Inde&x...");
        if (menuState.canPaste) {
            ContextMenuHelper.addSeparator(parent);
            addPasteCollectionsItem(parent);
        }
        if (menuState.properties) {
            ContextMenuHelper.addSeparator(parent);
            addPropertiesItem(parent);
        }
    }

    /**
     * Flags for server rows. A selection with any node that is not a ServerNode returns the
     * untouched state.
     */
    public NodeState getServerMenuState() {
        NodeState nodeState = new NodeState();
        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0)
            return nodeState;

        int count = 0;
        final Object[] nodes = selection;
        for (final Object o : nodes) {
            if (!(o instanceof ServerNode))
                return nodeState;
            count++;
        }

        final boolean single = count == 1;
        // Connections the clipboard content was copied from
        final Set<UUID> copied_from = clipboard.getSources().stream().map(node -> node.getConnection().getId()).collect(Collectors.toSet());
        // Safe cast: the loop above has returned unless every node is a ServerNode.
        final UUID connection_id = ((ServerNode) selection[0]).getConnection().getId();
        // True only for one selected server that is not a source of the clipboard content, so
        // collections are never offered back to the connection they came from.
        final boolean other_connection = count == 1 && !copied_from.contains(connection_id);
        // Pasting databases needs one server, a first selected node whose connection is connected,
        // copied databases and hasRoot, which only copyDatabases sets. Example: after
        // copyDatabases on server A, selecting connected server B allows Paste Databases.
        final boolean can_paste_databases = single && isSessionActive() && !clipboard.collections.isEmpty() && clipboard.hasRoot;
        // Collections can be pasted onto a server only when the clipboard holds collections and
        // other_connection is true.
        final boolean can_paste_collections = clipboard.containsCollections() && other_connection;

        nodeState.pasteDatabases = can_paste_databases;
        nodeState.serverInfo = single;
        nodeState.currentOperations = single;
        nodeState.addCollection = single;
        nodeState.intelliShell = single;
        nodeState.searchValues = single;
        nodeState.manageConnection = single;
        nodeState.importable = single;
        nodeState.exportable = single;
        nodeState.copyName = true;
        nodeState.multiple = !single;
        nodeState.serverTools = single;
        nodeState.canRefreshTree = single;
        nodeState.canRefreshConnection = nodeState.canRefreshTree;
        // One canPaste flag covers both pasting databases and pasting collections into a
        // server.
        nodeState.canPaste = can_paste_databases || can_paste_collections;
        return nodeState;
    }



    /**
     * Builds the menu for a server row from getServerMenuState, group by group, with a separator
     * after each group that added items.
     */
    private void populateDatabaseMenu(Menu menu) {
        NodeState gd = getServerMenuState();
        if (gd.serverInfo) {
            this.buildServerInfoMenu(menu);
        }
        if (gd.currentOperations) {
            this.addCurrentOperationsItem(menu, true);
            ContextMenuHelper.addSeparator(menu);
        }

        if (gd.intelliShell) {
            this.addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (gd.searchValues) {
            this.addSearchValuesItem(menu);
            ContextMenuHelper.addSeparator(menu);
        }
        // Paste Databases gets its own group and separator so it stands apart from the add and
        // copy items.
        if (gd.pasteDatabases) {
            this.addPasteDatabasesItem(menu);
            ContextMenuHelper.addSeparator(menu);
        }
        if (gd.addCollection) {
            this.addAddDatabaseItem(menu);
            ContextMenuHelper.addSeparator(menu);
        }
        if (gd.copyName) {
            this.addCopyNameItem(menu, gd);
        }
        if (gd.canExportUri) {
            this.addExportUriItem(menu);
        }
        if (gd.copyName || gd.canExportUri) {
            ContextMenuHelper.addSeparator(menu);
        }

        // A single canPaste flag covers both databases and collections; this item is bound to the
        // collections paste command.
        if (gd.canPaste) {
            ToggleButton item = new ToggleButton(menu, 0);
            item.useBlankImage();
            // The label's number follows the collection list: 0 or 1 entries read collection, 2 or
            // more read collections.
            item.setText("&Paste " + TextUtils.pluralize("collection", this.clipboard.collectionList.size() < 2));
            ActionIdBinder.bind(item, CommandId.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
            item.addSelectionListener(new HandlerActionListener(this));
        }
        if (gd.importable) {
            this.addEnabledTextItem(menu, "&Import...", true);
        }
        if (gd.exportable) {
            this.addPlainItem(menu, "&Export...");
        }
        if (gd.importable || gd.exportable) {
            ContextMenuHelper.addSeparator(menu);
        }
        // The server menu asks for no separator before the SQL migration submenu and one after it.
        this.addSqlMigrationMenu(menu, gd, false, true);
        if (gd.canRefreshTree) {
            this.addRefreshTreeItem(menu);
        }
    }

    /**
     * Flags for collection folder nodes. A null or empty selection, or one with no such folder,
     * returns a NodeState with every flag at its default. Any other node type mixed into the
     * selection turns off every single-node flag. canExport is the exception, since it depends
     * only on isAggregatable.
     */
    public NodeState getCollectionsMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        // Flags are set only when at least one collections folder is selected; otherwise the
        // untouched state is returned.
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<CollectionsFolderNode> selectedDatabases = new ArrayList<CollectionsFolderNode>();
            boolean selectionHasOnlyDatabases = true;
            for (Object o : selectedObjects) {
                if (o instanceof CollectionsFolderNode) {
                    CollectionsFolderNode node2 = (CollectionsFolderNode)o;
                    selectedDatabases.add(node2);
                    continue;
                }
                selectionHasOnlyDatabases = false;
            }
            if (selectedDatabases.isEmpty()) {
                return gd;
            }
            gd.canOpenShell = selectedDatabases.size() == 1 && selectionHasOnlyDatabases;
            gd.canView = selectedDatabases.size() == 1 && selectionHasOnlyDatabases;
            gd.canAdd = selectedDatabases.size() == 1 && selectionHasOnlyDatabases;
            // Copying a folder needs a single copyable folder holding at least one item, so an
            // empty folder offers no Copy.
            gd.canCopy = selectedDatabases.size() == 1 && selectionHasOnlyDatabases && selectedDatabases.get(0).isCopyable() && selectedDatabases.get(0).getItemCount() > 0;
            // Only a copied collection list can be pasted into a collections folder; other
            // clipboard kinds leave Paste off.
            gd.canPaste = selectedDatabases.size() == 1 && selectionHasOnlyDatabases && this.clipboard.hasCollectionList();
            gd.canRefresh = selectedDatabases.size() == 1 && selectionHasOnlyDatabases;
            gd.canRefreshFolder = gd.canRefresh;
            gd.canExport = this.isAggregatable();
            gd.canImport = selectedDatabases.size() == 1 && selectionHasOnlyDatabases;
            gd.canShowServerInfo = selectedDatabases.size() == 1 && selectionHasOnlyDatabases;
            return gd;
        }
        return gd;
    }

    /**
     * Items follow getCollectionsMenuState; each optional block after the SQL migration submenu
     * adds its own separator first.
     */
    private void populateCollectionsMenu(Menu menu) {
        NodeState gd = this.getCollectionsMenuState();
        if (gd.canAdd) {
            this.addActionItem(menu, "&Add Collection...", true);
        }
        if (gd.canCopy) {
            this.addCopyCollectionsItem(menu);
        }
        if (gd.canPaste) {
            this.addPasteCollectionsItem(menu);
        }
        if (gd.canExport) {
            this.addPlainItem(menu, "&Export Collections...");
        }
        if (gd.canImport) {
            this.addEnabledTextItem(menu, "&Import Collections...", true);
        }
        this.addSqlMigrationMenu(menu, gd, true, false);
        if (gd.canOpenShell) {
            ContextMenuHelper.addSeparator(menu);
            this.addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
        if (gd.canRefresh) {
            ContextMenuHelper.addSeparator(menu);
            this.addRefreshSelectedItem(menu);
        }
    }

    public NodeState getViewsMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<ViewsFolderNode> viewsList = new ArrayList<ViewsFolderNode>();
            boolean canProcess = true;
            for (Object o : selectedObjects) {
                if (o instanceof ViewsFolderNode) {
                    ViewsFolderNode viewsNode = (ViewsFolderNode)o;
                    viewsList.add(viewsNode);
                    continue;
                }
                canProcess = false;
            }
            if (viewsList.isEmpty()) {
                return gd;
            }
            gd.canAddView = viewsList.size() == 1 && canProcess;
            gd.canOpenShell = viewsList.size() == 1 && canProcess;
            gd.canView = viewsList.size() == 1 && canProcess;
            // Copying a views folder needs one copyable folder that holds at least one view.
            gd.canCopy = viewsList.size() == 1 && canProcess && viewsList.get(0).isCopyable() && viewsList.get(0).getItemCount() > 0;
            // Only copied views can be pasted into a views folder.
            gd.canPaste = viewsList.size() == 1 && canProcess && this.clipboard.hasViews();
            gd.canRefresh = viewsList.size() == 1 && canProcess;
            gd.canRefreshFolder = gd.canRefresh;
            gd.canExport = this.isAggregatable();
            gd.canImport = viewsList.size() == 1 && canProcess;
            gd.canShowServerInfo = viewsList.size() == 1 && canProcess;
            return gd;
        }
        return gd;
    }

    private void populateViewsMenu(Menu menu) {
        NodeState gd = this.getViewsMenuState();
        if (gd.canAddView) {
            this.addAggregationAddItem(menu, "&Add View...", true);
        }
        if (gd.canCopy) {
            this.addCopyViewsItem(menu);
        }
        if (gd.canPaste) {
            this.addPasteCollectionsItem(menu);
        }
        if (gd.canExport) {
            this.addPlainItem(menu, "&Export Views...");
        }
        if (gd.canOpenShell) {
            ContextMenuHelper.addSeparator(menu);
            this.addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
        if (gd.canRefresh) {
            ContextMenuHelper.addSeparator(menu);
            this.addRefreshSelectedItem(menu);
        }
    }

    public NodeState getBucketsMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<BucketsFolderNode> bucketsList = new ArrayList<BucketsFolderNode>();
            // canPaste here stays true only while every selected node is a buckets folder, and
            // each flag below includes it.
            boolean canPaste = true;
            for (Object o : selectedObjects) {
                if (o instanceof BucketsFolderNode) {
                    BucketsFolderNode bucketsNode = (BucketsFolderNode)o;
                    bucketsList.add(bucketsNode);
                    continue;
                }
                canPaste = false;
            }
            if (bucketsList.isEmpty()) {
                return gd;
            }
            gd.canAdd = bucketsList.size() == 1 && canPaste;
            gd.canOpenShell = bucketsList.size() == 1 && canPaste;
            gd.canView = bucketsList.size() == 1 && canPaste;
            // Copying needs one copyable buckets folder that holds at least one bucket.
            gd.canCopy = bucketsList.size() == 1 && canPaste && bucketsList.get(0).isCopyable() && bucketsList.get(0).getItemCount() > 0;
            // Only copied buckets can be pasted into a buckets folder.
            gd.canPaste = bucketsList.size() == 1 && canPaste && this.clipboard.hasBuckets();
            gd.canRefresh = bucketsList.size() == 1 && canPaste;
            gd.canRefreshFolder = gd.canRefresh;
            gd.canExport = this.isAggregatable();
            gd.canImport = bucketsList.size() == 1 && canPaste;
            gd.canShowServerInfo = bucketsList.size() == 1 && canPaste;
            return gd;
        }
        return gd;
    }

    private void populateBucketsMenu(Menu menu) {
        NodeState gd = this.getBucketsMenuState();
        if (gd.canAdd) {
            this.addAddBucketItem(menu);
        }
        if (gd.canCopy) {
            this.addCopyBucketsItem(menu);
        }
        if (gd.canPaste) {
            this.addPasteCollectionsItem(menu);
        }
        if (gd.canExport) {
            this.addPlainItem(menu, "&Export Buckets...");
        }
        if (gd.canOpenShell) {
            ContextMenuHelper.addSeparator(menu);
            this.addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
        if (gd.canRefresh) {
            ContextMenuHelper.addSeparator(menu);
            this.addRefreshSelectedItem(menu);
        }
    }

    public NodeState getCollectionItemMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<SystemCollectionsFolderNode> systemCollectionList = new ArrayList<SystemCollectionsFolderNode>();
            // canPaste here stays true only while every selected node is a system collections
            // folder, and each flag below includes it.
            boolean canPaste = true;
            for (Object o : selectedObjects) {
                if (o instanceof SystemCollectionsFolderNode) {
                    SystemCollectionsFolderNode systemCollectionsNode = (SystemCollectionsFolderNode)o;
                    systemCollectionList.add(systemCollectionsNode);
                    continue;
                }
                canPaste = false;
            }
            if (systemCollectionList.isEmpty()) {
                return gd;
            }
            // Only copied system collections can be pasted into a system collections folder.
            gd.canPaste = systemCollectionList.size() == 1 && canPaste && this.clipboard.hasSystemCollections();
            gd.canRefresh = systemCollectionList.size() == 1 && canPaste;
            gd.canRefreshFolder = gd.canRefresh;
            gd.canOpenShell = systemCollectionList.size() == 1 && canPaste;
            gd.canView = systemCollectionList.size() == 1 && canPaste;
            gd.canExport = this.isAggregatable();
            gd.canShowServerInfo = systemCollectionList.size() == 1 && canPaste;
            gd.canImport = gd.canShowServerInfo = systemCollectionList.size() == 1 && canPaste;
            return gd;
        }
        return gd;
    }

    private void populateCollectionItemMenu(Menu menu) {
        NodeState gd = this.getCollectionItemMenuState();
        if (gd.canPaste) {
            this.addPasteCollectionsItem(menu);
        }
        if (gd.canExport) {
            this.addPlainItem(menu, "&Export Collections...");
        }
        if (gd.canImport) {
            this.addEnabledTextItem(menu, "&Import Collections...", true);
        }
        if (gd.canOpenShell) {
            ContextMenuHelper.addSeparator(menu);
            this.addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
        if (gd.canRefresh) {
            ContextMenuHelper.addSeparator(menu);
            this.addRefreshSelectedItem(menu);
        }
    }

    public NodeState getDocumentMenuState() {
        NodeState gd = new NodeState();
        List<IndexNode> selectedIndexes = new ArrayList<IndexNode>();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            // okToAdd is false when the selected nodes belong to different connections.
            boolean okToAdd = this.allSameConnection(selectedObjects);
            boolean allIndexes = true;
            for (Object o : selectedObjects) {
                if (o instanceof IndexNode) {
                    IndexNode node = (IndexNode)o;
                    selectedIndexes.add(node);
                    continue;
                }
                allIndexes = false;
            }
            if (selectedIndexes.isEmpty()) {
                return gd;
            }
            // Opening needs one index of one connection and nothing else in the selection.
            gd.canOpenDirect = gd.canOpenShell = okToAdd && allIndexes && selectedIndexes.size() == 1;
            gd.canView = gd.canOpenDirect;
            // Editing is refused for a system index even when it is the only one selected.
            gd.canEdit = okToAdd && allIndexes && selectedIndexes.size() == 1 && !selectedIndexes.get(0).isSystem();
            // Unlike the flags around it, visible skips the allIndexes and same-connection checks.
            // One index plus other node types still qualifies, as long as that index is not
            // hidden.
            gd.visible = selectedIndexes.size() == 1 && !selectedIndexes.get(0).isHidden();
            // What Hide/Unhide Index sets: a visible index is hidden, a hidden one shown again.
            gd.hidden = gd.visible;
            // Dropping allows several indexes, as long as they share a connection and nothing else
            // is selected.
            gd.canDrop = okToAdd && allIndexes;
            gd.canCopyName = allIndexes;
            gd.canCopy = allIndexes;
            gd.plural = selectedIndexes.size() > 1;
            // A single system index among those selected turns off both drop and copy for the
            // whole selection. Example: _id_ and name_1 selected together give canDrop and canCopy
            // false.
            for (IndexNode node3 : selectedIndexes) {
                if (!node3.isSystem()) continue;
                gd.canDrop = false;
                gd.canCopy = false;
                break;
            }
            return gd;
        }
        return gd;
    }

    /**
     * Edit and the hide or unhide item come as a pair, both gated by canEdit; a trailing separator
     * is added in every case.
     */
    private void populateDocumentMenu(Menu menu) {
        NodeState gd = this.getDocumentMenuState();
        if (gd.canCopyName) {
            this.addCopyNameItem(menu, gd);
        }
        if (gd.canCopy) {
            this.addCopyIndexItem(menu, gd);
            ContextMenuHelper.addSeparator(menu);
        }
        if (gd.canDrop) {
            this.addDropIndexItem(menu, gd);
        }
        if (gd.canEdit) {
            this.addEditIndexItem(menu);
            this.addToggleIndexItem(menu, gd);
        }
        ContextMenuHelper.addSeparator(menu);
    }

    public NodeState getIndexGroupMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            // Index-folder flags: every node must be an IndexesNode, and a selection across
            // connections clears refresh and add.
            boolean okToAdd = this.allSameConnection(selectedObjects);
            boolean indexGroupsOnly = true;
            for (Object o : selectedObjects) {
                if (o instanceof IndexesNode) continue;
                indexGroupsOnly = false;
            }
            gd.canRefreshSelected = okToAdd && indexGroupsOnly;
            // True only when the clipboard holds indexes and none of the other kinds.
            boolean indexesOnClipboard = !this.clipboard.hasCollections() && !this.clipboard.hasBuckets() && !this.clipboard.hasSystemCollections() && !this.clipboard.hasViews() && !this.clipboard.hasCollectionList() && this.clipboard.hasIndexes();
            // Pasting needs at most one folder; adding an index needs exactly one.
            gd.canPaste = selectedObjects.length <= 1 && indexGroupsOnly && indexesOnClipboard;
            gd.canAddIndex = okToAdd && indexGroupsOnly && selectedObjects.length == 1;
            return gd;
        }
        return gd;
    }

    private void populateIndexMenu(Menu menu) {
        NodeState gd = this.getIndexGroupMenuState();
        if (gd.canAddIndex) {
            this.addTextItem(menu, "Add Inde&x...");
        }
        if (gd.canPaste) {
            ContextMenuHelper.addSeparator(menu);
            this.addPasteCollectionsItem(menu);
        }
        if (gd.canRefreshSelected) {
            ContextMenuHelper.addSeparator(menu);
            this.addRefreshSelectedTreeItem(menu);
        }
    }

    /**
     * Direct connection rows get flags only when exactly one DirectConnectionNode is selected; any
     * larger selection returns the untouched state.
     */
    public NodeState getDirectMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects == null || selectedObjects.length == 0) {
            return gd;
        }
        if (selectedObjects.length > 1) {
            return gd;
        }
        if (selectedObjects[0] instanceof DirectConnectionNode) {
            gd.canOpenShell = true;
            gd.canOpenDirect = true;
            gd.canCopyName = true;
        }
        return gd;
    }

    private void populateDirectMenu(Menu menu) {
        NodeState gd = this.getDirectMenuState();
        if (gd.canOpenShell) {
            // The direct IntelliShell item becomes the menu's default whenever the edition offers
            // IntelliShell.
            MenuItem item = this.addIntelliShellItem(menu, "Open Direct Inte&lliShell");
            if (item != null) {
                menu.setDefaultItem(item);
            }
        }
        if (gd.canOpenDirect) {
            this.addOpenDirectConnectionItem(menu);
            ContextMenuHelper.addSeparator(menu);
        }
        if (gd.canCopyName) {
            this.addCopyNameItem(menu, gd);
            ContextMenuHelper.addSeparator(menu);
        }
    }

    /**
     * Stored functions folder flags: exactly one such folder and nothing else sets every flag.
     */
    public NodeState getStoredFunctionMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<StoredFunctionsFolderNode> storedFunctions = new ArrayList<StoredFunctionsFolderNode>();
            boolean canAdd = true;
            for (Object o : selectedObjects) {
                if (o instanceof StoredFunctionsFolderNode) {
                    StoredFunctionsFolderNode sfn = (StoredFunctionsFolderNode)o;
                    storedFunctions.add(sfn);
                    continue;
                }
                canAdd = false;
            }
            if (storedFunctions.isEmpty()) {
                return gd;
            }
            // Every flag uses the same one-folder test, so the items appear and vanish together.
            gd.canAdd = storedFunctions.size() == 1 && canAdd;
            gd.canEditFunctions = storedFunctions.size() == 1 && canAdd;
            gd.canRefresh = storedFunctions.size() == 1 && canAdd;
            gd.canRefreshFolder = gd.canRefresh;
            gd.canShowServerInfo = storedFunctions.size() == 1 && canAdd;
            return gd;
        }
        return gd;
    }

    private void populateStoredFunctionMenu(Menu menu) {
        NodeState gd = this.getStoredFunctionMenuState();
        if (gd.canEditFunctions) {
            this.addNamedItem(menu, "Edit Stored &Functions");
        }
        if (gd.canAdd) {
            this.addAddStoredFunctionItem(menu);
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
        if (gd.canRefresh) {
            ContextMenuHelper.addSeparator(menu);
            this.addRefreshSelectedItem(menu);
        }
    }

    /**
     * Flags for stored function rows. Editing allows any number of functions, renaming needs
     * exactly one, and dropping needs them all in one database of one connection.
     */
    public NodeState getOpenableMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<StoredFunctionNode> openables = new ArrayList<StoredFunctionNode>();
            boolean openableOnly = true;
            for (Object o : selectedObjects) {
                if (o instanceof StoredFunctionNode) {
                    StoredFunctionNode on = (StoredFunctionNode)o;
                    openables.add(on);
                    continue;
                }
                openableOnly = false;
            }
            if (openables.isEmpty()) {
                return gd;
            }
            // sameDatabase needs one connection first, then at most one database among the nodes
            // below a database.
            boolean sameDatabase = this.allSameConnection(selectedObjects) && this.allSameDatabase(selectedObjects);
            gd.plural = openables.size() > 1;
            gd.canEdit = openableOnly;
            gd.canRename = openables.size() == 1 && openableOnly;
            gd.canDrop = sameDatabase && openableOnly;
            gd.canShowServerInfo = openables.size() == 1 && openableOnly;
            return gd;
        }
        return gd;
    }

    /**
     * Edit becomes the default item, with accelerator 13, the carriage return that SWT.CR names.
     */
    private void populateOpenableMenu(Menu menu) {
        NodeState gd = this.getOpenableMenuState();
        if (gd.canEdit) {
            ToggleButton item = this.addEditFunctionItem(menu, gd);
            item.setAccelerator(13);
            menu.setDefaultItem(item);
        }
        if (gd.canRename) {
            this.addRenameFunctionItem(menu);
        }
        if (gd.canDrop) {
            this.addRemoveFunctionItem(menu, gd);
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
    }

    /**
     * User folder flags: exactly one CollectionContainer and nothing else sets every flag.
     */
    public NodeState getUserMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<CollectionContainer> collectionContainers = new ArrayList<CollectionContainer>();
            boolean canAdd = true;
            for (Object o : selectedObjects) {
                if (o instanceof CollectionContainer) {
                    CollectionContainer node = (CollectionContainer)o;
                    collectionContainers.add(node);
                    continue;
                }
                canAdd = false;
            }
            if (collectionContainers.isEmpty()) {
                return gd;
            }
            gd.canAdd = collectionContainers.size() == 1 && canAdd;
            gd.canManageUsers = collectionContainers.size() == 1 && canAdd;
            gd.canRefresh = collectionContainers.size() == 1 && canAdd;
            gd.canRefreshFolder = gd.canRefresh;
            gd.canShowServerInfo = collectionContainers.size() == 1 && canAdd;
            return gd;
        }
        return gd;
    }

    private void populateUserMenu(Menu menu) {
        NodeState gd = this.getUserMenuState();
        if (gd.canManageUsers) {
            this.addManageUsersItem(menu);
        }
        if (gd.canAdd) {
            this.addAddUserItem(menu);
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
        if (gd.canRefresh) {
            ContextMenuHelper.addSeparator(menu);
            this.addRefreshSelectedItem(menu);
        }
    }

    /**
     * Flags for user rows. Managing and dropping need all users in one database of one connection;
     * editing needs exactly one user.
     */
    public NodeState getItemMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<UserNode> userList = new ArrayList<UserNode>();
            boolean canDrop = true;
            for (Object o : selectedObjects) {
                if (o instanceof UserNode) {
                    UserNode document = (UserNode)o;
                    userList.add(document);
                    continue;
                }
                canDrop = false;
            }
            if (userList.isEmpty()) {
                return gd;
            }
            // Connection is checked before database, so users of equally named databases on two
            // servers do not count as one database.
            boolean sameDatabase = this.allSameConnection(selectedObjects) && this.allSameDatabase(selectedObjects);
            gd.plural = userList.size() > 1;
            gd.canManageUsers = sameDatabase && canDrop;
            gd.canEdit = !gd.plural && canDrop;
            gd.canDrop = sameDatabase && canDrop;
            gd.canShowServerInfo = userList.size() == 1 && canDrop;
            return gd;
        }
        return gd;
    }

    private void populateItemMenu(Menu menu) {
        NodeState gd = this.getItemMenuState();
        if (gd.canManageUsers) {
            // The default item and its accelerator are applied only when addShowUserItem created an
            // item.
            ToggleButton item = this.addShowUserItem(menu, gd);
            if (item != null) {
                item.setAccelerator(13);
                menu.setDefaultItem(item);
            }
        }
        if (gd.canEdit) {
            this.addEditUserItem(menu);
        }
        if (gd.canDrop) {
            this.addDropUserItem(menu, gd);
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
    }

    /**
     * Role folder flags: exactly one DocumentContainer and nothing else sets every flag.
     */
    public NodeState getRoleMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<DocumentContainer> reportingNodes = new ArrayList<DocumentContainer>();
            boolean canAdd = true;
            for (Object o : selectedObjects) {
                if (o instanceof DocumentContainer) {
                    DocumentContainer node = (DocumentContainer)o;
                    reportingNodes.add(node);
                    continue;
                }
                canAdd = false;
            }
            if (reportingNodes.isEmpty()) {
                return gd;
            }
            gd.canAdd = reportingNodes.size() == 1 && canAdd;
            gd.canManageRoles = reportingNodes.size() == 1 && canAdd;
            gd.canRefresh = reportingNodes.size() == 1 && canAdd;
            gd.canRefreshFolder = gd.canRefresh;
            gd.canShowServerInfo = reportingNodes.size() == 1 && canAdd;
            return gd;
        }
        return gd;
    }

    private void populateRoleMenu(Menu menu) {
        NodeState gd = this.getRoleMenuState();
        if (gd.canManageRoles) {
            this.addRolesItem(menu, "&Manage Roles", true);
        }
        if (gd.canAdd) {
            this.addAddRoleItem(menu);
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
        if (gd.canRefresh) {
            ContextMenuHelper.addSeparator(menu);
            this.addRefreshSelectedItem(menu);
        }
    }

    /**
     * Flags for role rows. Built-in roles can be shown and opened, but one built-in role in the
     * selection disables drop for all of them.
     */
    public NodeState getSelectableMenuState() {
        NodeState gd = new NodeState();
        Object[] selectedObjects = this.getSelectedData();
        if (selectedObjects != null && selectedObjects.length != 0) {
            List<RoleNode> kMMRoles = new ArrayList<RoleNode>();
            boolean canDrop = true;
            boolean containsReadOnlyRole = false;
            for (Object o : selectedObjects) {
                if (o instanceof RoleNode) {
                    RoleNode node = (RoleNode)o;
                    kMMRoles.add(node);
                    // Only BUILTIN roles mark the selection as holding a read-only role; every
                    // other type passes.
                    if (((RoleNode)o).getRole().getType() != RoleType.BUILTIN) continue;
                    containsReadOnlyRole = true;
                    continue;
                }
                canDrop = false;
            }
            if (kMMRoles.isEmpty()) {
                return gd;
            }
            boolean sameDatabase = this.allSameConnection(selectedObjects) && this.allSameDatabase(selectedObjects);
            gd.plural = kMMRoles.size() > 1;
            gd.canManageRoles = sameDatabase && canDrop;
            gd.canEdit = !gd.plural && canDrop;
            // Dropping needs one database, only roles, and no built-in role among them.
            gd.canDrop = sameDatabase && canDrop && !containsReadOnlyRole;
            gd.canShowServerInfo = kMMRoles.size() == 1 && canDrop;
            return gd;
        }
        return gd;
    }

    private void populateSelectableMenu(Menu menu) {
        NodeState gd = this.getSelectableMenuState();
        if (gd.canManageRoles) {
            // Same null guard as the user menu: the default item is set only when addShowRoleItem
            // returned an item.
            ToggleButton item = this.addShowRoleItem(menu, gd);
            if (item != null) {
                item.setAccelerator(13);
                menu.setDefaultItem(item);
            }
        }
        if (gd.canEdit) {
            this.addEditRoleItem(menu);
        }
        if (gd.canDrop) {
            this.addRemoveRoleItem(menu, gd);
        }
        if (gd.canShowServerInfo) {
            ContextMenuHelper.addSeparator(menu);
            this.buildServerInfoMenu(menu);
        }
    }

    /**
     * Selecting it calls refreshSelection, which reloads a stored functions view when one applies
     * and the node otherwise.
     */
    private void addRefreshSelectedItem(Menu menu) {
        ToggleButton item = new ToggleButton(menu, 0);
        item.setText("Refres&h Selected Item");
        item.useBlankImage();
        ActionIdBinder.bind(item, CommandId.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> this.refreshSelection()));
    }

    /**
     * Added only when the edition has COMPARE_AND_SYNC.
     */
    private void addCompareItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.COMPARE_AND_SYNC)) {
            return;
        }
        ToggleButton item = new ToggleButton(menu, 8);
        item.setText("Co&mpare To...");
        item.setImage(IconFactory.getImage(IconName.DCS));
        item.addSelectionListener(new FileActionListener(this));
        if (this.edition.equals("B") && !AppInfo.hasFeature(EditionFeature.COMPARE_AND_SYNC)) {
            item.setEnabled(false);
            item.setToolTipText("This tool is available from Example Studio " + EditionFeature.COMPARE_AND_SYNC.minimumEnablingEdition().displayString());
        }
    }

    /**
     * Style 8 is SWT.PUSH. The caller decides enabled, so a read-only database shows the item
     * greyed.
     */
    private void addCurrentOperationsItem(Menu menu, boolean enabled) {
        if (!AppInfo.hasFeature(EditionFeature.CURRENT_OPERATIONS)) {
            return;
        }
        ToggleButton item = new ToggleButton(menu, 8);
        item.setText("Current &Operations");
        item.useBlankImage();
        item.setEnabled(enabled);
        item.addSelectionListener(new CurrentOperationsListener(this));
    }

    /**
     * Two-argument variant used by the database menu; the caller decides whether the item is
     * enabled.
     */
    private void addCollectionStatisticsItem(Menu menu, boolean enabled) {
        if (!AppInfo.hasFeature(EditionFeature.COLLECTION_STATISTICS)) {
            return;
        }
        ToggleButton item = new ToggleButton(menu, 8);
        item.setText("Collection S&tatistics");
        item.useBlankImage();
        item.setEnabled(enabled);
        item.addSelectionListener(new CollectionStatisticsListener(this));
    }

    /**
     * The runnable records which tree level the profiler was opened from and is handed to the
     * listener with the view.
     */
    private void addQueryProfilerItem(Menu menu, Runnable refresh) {
        if (!AppInfo.hasFeature(EditionFeature.QUERY_PROFILER)) {
            return;
        }
        ToggleButton item = new ToggleButton(menu, 8);
        item.setText("Query Profiler");
        item.setImage(IconFactory.getImage(IconName.QueryProfiler));
        item.addSelectionListener(new QueryProfilerListener(this, refresh));
    }

    /**
     * Added only with the DATABASE_STATISTICS feature; enabled follows the caller.
     */
    private void addDatabaseStatisticsItem(Menu menu, boolean enabled) {
        if (!AppInfo.hasFeature(EditionFeature.DATABASE_STATISTICS)) {
            return;
        }
        ToggleButton item = new ToggleButton(menu, 8);
        item.setText("D&B Statistics");
        item.useBlankImage();
        item.setEnabled(enabled);
        item.addSelectionListener(new DatabaseStatisticsListener(this));
    }

    /**
     * Added without any edition check, unlike the other tool items here; enabled follows the
     * caller.
     */
    private void addStoredFunctionsItem(Menu menu, boolean enabled) {
        ToggleButton item = new ToggleButton(menu, 8);
        item.useBlankImage();
        item.setText("Add / Edit Stored Functions");
        item.addSelectionListener(new StoredFunctionsListener(this));
        item.setEnabled(enabled);
    }

    /** The stored functions item under the given label, returned so that the caller can make it the default. */
    private SmartMenuItem addEditStoredFunctionsItem(Menu menu, String text) {
        final SmartMenuItem item = new SmartMenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.refreshText();
        item.addSelectionListener(new StoredFunctionsListener(this));
        return item;
    }

    /** The Properties item, which opens the properties tab of the selected index. */
    private void addPropertiesItem(Menu menu) {
        ToggleButton item = new ToggleButton(menu, SWT.PUSH);
        item.setText("&Properties...");
        item.useBlankImage();
        item.addSelectionListener(new EditIndexListener(this));
    }

    /**
     * Added only with the ROLES_TAB feature; the caller supplies the label and the enabled state.
     */
    private void addRolesItem(Menu menu, String label, boolean enabled) {
        if (!AppInfo.hasFeature(EditionFeature.ROLES_TAB)) {
            return;
        }
        ToggleButton item = new ToggleButton(menu, 8);
        item.useBlankImage();
        item.setText(label);
        item.setEnabled(enabled);
        item.addSelectionListener(new ManageRolesListener(this));
    }

    /**
     * Added only with the USERS_TAB feature and never disabled.
     */
    private void addManageUsersItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.USERS_TAB)) {
            return;
        }
        ToggleButton item = new ToggleButton(menu, 8);
        item.useBlankImage();
        item.setText("Manage &Users");
        item.addSelectionListener(new ManageUsersListener(this));
    }



    /**
     * Needs GRIDFS_BUCKET_MANAGEMENT; enabled is false for read-only databases.
     */
    private void addGridFsBucketItem(Menu menu, boolean enabled) {
        if (!AppInfo.hasFeature(EditionFeature.GRIDFS_BUCKET_MANAGEMENT)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.useBlankImage();
        menuItem.setText("Add GridFS &Bucket...");
        menuItem.setEnabled(enabled);
        menuItem.addSelectionListener(new CloseAppListener(this));
    }

    /**
     * The collectionName argument is used as the item's label; the item is added only when the
     * aggregation editor is in the edition.
     */
    private void addAggregationAddItem(Menu menu, String collectionName, boolean enabled) {
        if (!AppInfo.hasFeature(EditionFeature.AGGREGATION_EDITOR)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setImage(IconFactory.getImage(IconName.ViewAdd));
        menuItem.setText(collectionName);
        menuItem.setEnabled(enabled);
        menuItem.addSelectionListener(new AddViewListener(this));

    }

    /**
     * Singular or plural from multiSelect; disabled on a read-only database; bound to the database
     * drop command id.
     */
    private void addDropDatabaseItem(Menu menu, NodeState dbState) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.useBlankImage();
        menuItem.setText("&Drop " + noun("Database", !dbState.multiSelect));
        menuItem.setEnabled(!dbState.readOnly);
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_DATABASE_DROP);
        menuItem.addSelectionListener(new RetryActionListener(this));
    }

    /**
     * Generic item whose label and enabled state come from the caller; used for the import
     * entries.
     */
    private void addEnabledTextItem(Menu menu, String text, boolean enableState) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.useBlankImage();
        menuItem.setText(text);
        menuItem.setEnabled(enableState);
        menuItem.addSelectionListener(new EnabledTextItemListener(this));
    }

    /**
     * Generic always-enabled item used for the export entries.
     */
    private void addPlainItem(Menu menu, String text) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.useBlankImage();
        menuItem.setText(text);

        menuItem.addSelectionListener(new PlainActionListener(this));
    }

    /**
     * Added only with COPY_CONNECTION_TREE_ITEMS. The label names what the clipboard holds through
     * its toString.
     */
    private void addPasteCollectionsItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.useBlankImage();
        menuItem.setText("&Paste " + this.clipboard.toString());
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);

        // Disabled while the clipboard is empty, so the item can show without being usable.
        menuItem.setEnabled(this.clipboard.isEmpty() == false);
        menuItem.addSelectionListener(new PasteCollectionsListener(this));
    }

    /**
     * The label reads Database when exactly one database is copied and the plural otherwise.
     */
    private void addPasteDatabasesItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.useBlankImage();
        menuItem.setText("&Paste "
                + noun("Database", this.clipboard.collections.size() == 1));
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_DATABASE_PASTE_DATABASES);
        menuItem.addSelectionListener(new PasteDatabasesListener(this));
    }

    /**
     * Bound to CONNECTION_TREE_COPY_NAME, the same command id createActions maps to copyItemNames.
     */
    private void addCopyNameItem(Menu menu, NodeState alState) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.useBlankImage();
        menuItem.setText("Cop&y " + noun("Name", alState.multiSelect == false));

        ActionIdBinder.bind(menuItem, CommandId.CONNECTION_TREE_COPY_NAME);
        menuItem.addSelectionListener(new PanelActionListener(this));
    }

    /**
     * Opens the URI export dialog for the selected server; offered only where a menu state sets
     * canExportUri.
     */
    private void addExportUriItem(Menu menu) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.useBlankImage();
        menuItem.setText("Export URI...");
        menuItem.addSelectionListener(new RefreshDataListener(this));
    }

    /**
     * Generic item that runs the given action when chosen; used for the Copy Alias and Copy Note
     * entries.
     */
    private void addRunnableItem(Menu menu, String text, Runnable runnable) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.useBlankImage();
        menuItem.setText(text);

        menuItem.addSelectionListener(new RunnableSelectionListener(this, runnable));
    }

    /**
     * Returns null without the SQL feature; callers check for null before setting an accelerator
     * on it.
     */
    private ToggleButton addOpenSqlItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.SQL_QUERY)) {
            return null;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setText("Open SQL");
        menuItem.setImage(IconFactory.getImage(IconName.SQLQuery));

        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_FILE_OPEN_SQL);
        menuItem.addSelectionListener(new OpenSqlListener(this));
        if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.SQL_QUERY)) {
            menuItem.setEnabled(false);
            menuItem.setToolTipText("This tool is available from Studio 3T " + EditionFeature.SQL_QUERY.minimumEnablingEdition().displayString());
        }
        return menuItem;
    }

    /**
     * Refresh item for collection, database and index folder rows, bound to the refresh-selected
     * command id.
     */
    private void addRefreshSelectedTreeItem(Menu menu) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setText("Refres&h Selected Item");
        menuItem.useBlankImage();
        ActionIdBinder.bind(menuItem, CommandId.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        menuItem.addSelectionListener(new RefreshCurrentListener(this));
    }

    /**
     * The caller passes its multiple-selection flag as isCollection, and noun receives its
     * negation for the label.
     */
    private void addCopyCollectionItem(Menu menu, boolean isCollection) {
        if (!AppInfo.hasFeature(EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.useBlankImage();
        menuItem.setText("&Copy " + noun("Collection", isCollection == false));
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_COPY);
        menuItem.addSelectionListener(new ShowSettingsListener(this));
    }

    /**
     * One-argument variant used by collection menus; it is never disabled.
     */
    private void addCollectionStatisticsItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.COLLECTION_STATISTICS)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("Collection S&tatistics");
        menuItem.useBlankImage();
        menuItem.addSelectionListener(new OwnerDisplayListener(this));
    }

    /**
     * Bound to the collection clear command id; the label is singular or plural from multiSelect.
     */
    private void addClearCollectionItem(Menu menu, NodeState collState) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("C&lear " + noun("Collection", collState.multiSelect == false));
        menuItem.useBlankImage();
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_CLEAR);
        menuItem.addSelectionListener(new ClearCollectionListener(this));
    }

    /**
     * Bound to the collection drop command id; the label is singular or plural from multiSelect.
     */
    private void addDropCollectionItem(Menu menu, NodeState collState) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("D&rop " + noun("Collection", collState.multiSelect == false));
        menuItem.useBlankImage();
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_DROP);
        menuItem.addSelectionListener(new DropCollectionListener(this));
    }

    /**
     * Offered only for a single collection of one connection, per the rename flag.
     */
    private void addRenameCollectionItem(Menu menu) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("Rena&me Collection...");
        menuItem.useBlankImage();
        menuItem.addSelectionListener(new WindowActionListener3(this));
    }

    /**
     * Added only with the MAP_REDUCE feature; bound to its command id.
     */
    private void addOpenMapReduceItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.MAP_REDUCE)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("Open &Map-Reduce");
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE);
        menuItem.setImage(IconFactory.getImage(IconName.MapReduceColor));
        menuItem.addSelectionListener(new OpenMapReduceListener(this));
        if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.MAP_REDUCE)) {
            menuItem.setEnabled(false);
            menuItem.setToolTipText("This tool is available from Studio 3T " + EditionFeature.MAP_REDUCE.minimumEnablingEdition().displayString());
        }
    }

    /**
     * Returns null without the aggregation editor feature, so callers test before setting an
     * accelerator.
     */
    private ToggleButton addOpenAggregationEditorItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.AGGREGATION_EDITOR)) {
            return null;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setText("Open &Aggregation Editor");
        menuItem.setImage(IconFactory.getImage(IconName.Aggregation));
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR);
        menuItem.addSelectionListener(new OpenAggregationEditorListener(this));
        if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.AGGREGATION_EDITOR)) {
            menuItem.setEnabled(false);
            menuItem.setToolTipText("This tool is available from Studio 3T " + EditionFeature.AGGREGATION_EDITOR.minimumEnablingEdition().displayString());
        }
        return menuItem;
    }

    /**
     * Added only with COLLECTION_TAB, next to the open collection item.
     */
    private void addOpenCollectionPageSizeItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.COLLECTION_TAB)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.useBlankImage();
        menuItem.setText("Open Collection With Custom &Page Size...");

        menuItem.addSelectionListener(new ForwardingSelectionListener(this));
        if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.COLLECTION_TAB)) {
            menuItem.setEnabled(false);
            menuItem.setToolTipText("This tool is available from Studio 3T " + EditionFeature.COLLECTION_TAB.minimumEnablingEdition().displayString());
        }
    }

    /**
     * Returns null without COLLECTION_TAB; callers make the returned item the default.
     */
    private ToggleButton addOpenCollectionTabItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.COLLECTION_TAB)) {
            return null;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setImage(IconFactory.getImage(IconName.Collection));
        menuItem.setText("&Open Collection Tab");
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB);
        menuItem.addSelectionListener(new OpenCollectionTabListener(this));
        if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.COLLECTION_TAB)) {
            menuItem.setEnabled(false);
            menuItem.setToolTipText("This tool is available from Studio 3T " + EditionFeature.COLLECTION_TAB.minimumEnablingEdition().displayString());
        }
        return menuItem;
    }

    /**
     * Returns null without GRIDFS_TAB; the caller sets the accelerator and default item.
     */
    private ToggleButton addOpenGridFsViewItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.GRIDFS_TAB)) {
            return null;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setText("&Open GridFS View");
        menuItem.useBlankImage();

        menuItem.addSelectionListener(new OpenGridFsViewListener(this));
        return menuItem;
    }

    /**
     * Added only with COLLECTION_TAB, next to the open view item.
     */
    private void addOpenViewPageSizeItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.COLLECTION_TAB)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.useBlankImage();
        menuItem.setText("Open &View With Custom Page Size...");

        menuItem.addSelectionListener(new OpenViewPageSizeListener(this));
    }

    /**
     * Shares the open collection tab command id, so the same shortcut opens a view or a
     * collection.
     */
    private ToggleButton addOpenViewTabItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.COLLECTION_TAB)) {
            return null;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setImage(IconFactory.getImage(IconName.Collection));
        menuItem.setText("&Open View Tab");
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB);
        menuItem.addSelectionListener(new OpenSavedViewListener(this));
        return menuItem;
    }

    /**
     * Bound to the collection copy command id, which createActions maps to copyViews for a view
     * selection.
     */
    private void addCopyViewItem(Menu menu, NodeState vState) {
        if (!AppInfo.hasFeature(EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.useBlankImage();
        menuItem.setText("&Copy " + noun("View", vState.multiSelect == false));
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_COPY);
        menuItem.addSelectionListener(new FrameActionListener(this));
    }

    /**
     * Views are edited in the aggregation editor, so the item needs that feature.
     */
    private void addEditViewItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.AGGREGATION_EDITOR)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.useBlankImage();
        menuItem.setText("&Edit View");

        menuItem.addSelectionListener(new EditViewListener(this));
    }

    /**
     * Offered only for a single view of one connection, per the rename flag.
     */
    private void addRenameViewItem(Menu menu) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("Rena&me View...");
        menuItem.useBlankImage();
        menuItem.addSelectionListener(new ViewListener(this));
    }

    /**
     * Bound to the collection drop command id; the label is singular or plural from multiSelect.
     */
    private void addDropViewItem(Menu menu, NodeState vState) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("D&rop " + noun("View", vState.multiSelect == false));
        menuItem.useBlankImage();
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_DROP);
        menuItem.addSelectionListener(new WindowActionListener(this));
    }

    /**
     * Added only with the RESCHEMA feature.
     */
    private void addReschemaItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.RESCHEMA)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("Reschema...");
        menuItem.setImage(IconFactory.getImage(IconName.Reschema));
        menuItem.addSelectionListener(new ReschemaListener2(this));
        if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.RESCHEMA)) {
            menuItem.setEnabled(false);
            menuItem.setToolTipText("This tool is available from Studio 3T " + EditionFeature.RESCHEMA.minimumEnablingEdition().displayString());
        }

    }

    /**
     * The objectType argument supplies the noun, so the label reads like Mask Collection, or the
     * plural form when several are selected.
     */
    private void addDataMaskingItem(Menu menu, NodeState state, String objectType) {
        if (!AppInfo.hasFeature(EditionFeature.DATA_MASKING)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setText("Mask " + noun(objectType, state.multiSelect == false));
        menuItem.setImage(IconFactory.getImage(IconName.DataMasking));
        menuItem.addSelectionListener(new DataMaskingListener(this));
        if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.DATA_MASKING)) {
            menuItem.setEnabled(false);
            menuItem.setToolTipText("This tool is available from Studio 3T " + EditionFeature.DATA_MASKING.minimumEnablingEdition().displayString());
        }
    }

    /**
     * Bound to the GridFS copy command id; the label follows multiSelect.
     */
    private void addCopyBucketItem(Menu menu, NodeState bucket) {
        if (!AppInfo.hasFeature(EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.useBlankImage();
        menuItem.setText("&Copy " + noun("Bucket", bucket.multiSelect == false));
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_GRIDFS_COPY);
        menuItem.addSelectionListener(new CopyBucketListener(this));
    }

    /**
     * Added only with GRIDFS_BUCKET_MANAGEMENT and bound to the GridFS drop command id.
     */
    private void addDropBucketItem(Menu menu, NodeState alState) {
        if (!AppInfo.hasFeature(EditionFeature.GRIDFS_BUCKET_MANAGEMENT)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("D&rop " + noun("Bucket", alState.multiSelect == false));
        menuItem.useBlankImage();
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_GRIDFS_DROP);
        menuItem.addSelectionListener(new DropBucketListener(this));
    }

    /**
     * Returns the item so a caller can adjust it; used for the Edit Stored Functions entry.
     */
    private ToggleButton addNamedItem(Menu menu, String namedId) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setText(namedId);
        menuItem.useBlankImage();
        menuItem.addSelectionListener(new ToolbarActionListener(this));
        return menuItem;
    }

    /**
     * Copy item for system collection rows, bound to the collection copy command id.
     */
    private void addCopyCollectionNodeItem(Menu menu, NodeState collState) {
        if (!AppInfo.hasFeature(EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.useBlankImage();
        menuItem.setText("&Copy " + noun("Collection", collState.multiSelect == false));
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_COPY);
        menuItem.addSelectionListener(new TreeActionListener(this));
    }

    /**
     * Added only with the SCHEMA_EXPLORER feature.
     */
    private void addAnalyzeSchemaItem(Menu menu) {
        if (!AppInfo.hasFeature(EditionFeature.SCHEMA_EXPLORER)) {
            return;
        }
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("&Analyze Schema...");
        menuItem.setImage(IconFactory.getImage(IconName.SchemaExplorer));
        menuItem.addSelectionListener(new ShowDetailsFromHandlerListener(this));
        if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.SCHEMA_EXPLORER)) {
            menuItem.setEnabled(false);
            menuItem.setToolTipText("This tool is available from Studio 3T " + EditionFeature.SCHEMA_EXPLORER.minimumEnablingEdition().displayString());
        }
    }

    /**
     * Typed as MenuItem so callers can set accelerators and defaults on it; null without the
     * IntelliShell feature.
     */
    private MenuItem addIntelliShellItem(Menu menu, String label) {
        if (!AppInfo.hasFeature(EditionFeature.INTELLISHELL)) {
            return null;
        }
        MenuItem menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setText(label);
        menuItem.setImage(IconFactory.getImage(IconName.IntelliShell));

        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_FILE_OPEN_INTELLISHELL);
        menuItem.addSelectionListener(new ActiveEditorListener(this));
        return menuItem;
    }

    /**
     * Added only with the VALUE_SEARCH feature and bound to its command id.
     */
    private void addSearchValuesItem(Menu root) {
        if (!AppInfo.hasFeature(EditionFeature.VALUE_SEARCH)) {
            return;
        }

        ToggleButton mi = new ToggleButton(root, SWT.PUSH);
        mi.setImage(IconFactory.getImage(IconName.Search));

        mi.setText("Search in...");
        ActionIdBinder.bind(mi, CommandId.MAIN_MENU_FILE_OPEN_VALUESEARCH);
        mi.addSelectionListener(new SearchValuesListener(this));
        if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.VALUE_SEARCH)) {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from Studio 3T " + EditionFeature.VALUE_SEARCH.minimumEnablingEdition().displayString());
        }

    }

    /**
     * Add Database item for server rows, added without an edition check.
     */
    private void addAddDatabaseItem(Menu menu) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.PUSH);
        menuItem.setText("&Add Database...");
        menuItem.useBlankImage();

        menuItem.addSelectionListener(new AddDatabaseListener(this));
    }

    /**
     * Refresh item for server rows, bound to the refresh-selected command id.
     */
    private void addRefreshTreeItem(Menu menu) {
        ToggleButton menuItem = new ToggleButton(menu, SWT.NONE);
        menuItem.setText("Refres&h Selected Item");
        menuItem.useBlankImage();
        ActionIdBinder.bind(menuItem, CommandId.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        menuItem.addSelectionListener(new RefreshTreeListener(this));
    }



	/**
	 * Copy item for a collections folder, bound to the collection copy command id.
	 */
	private void addCopyCollectionsItem(Menu menu) {
		if (!AppInfo.hasFeature(EditionFeature.COPY_CONNECTION_TREE_ITEMS)) { return; }
		ToggleButton item = new ToggleButton(menu, SWT.NONE);
		item.useBlankImage();
		item.setText("&Copy Collections");
		t3.utils.actions.ActionIdBinder.bind(item, t3.utils.actions.CommandId.MAIN_MENU_COLLECTION_COPY);
		item.addSelectionListener(new CopyCollectionsListener(this));
	}

	/**
	 * Used for Add Collection; enabled is false for read-only databases.
	 */
	private void addActionItem(Menu menu, String name, boolean enabled) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText(name);
		item.useBlankImage();
		item.setEnabled(enabled);
		item.addSelectionListener(new ShowAboutListener(this));
	}

	/**
	 * Enabled only while the state is not locked; the label follows the plural flag.
	 */
	private void addCopyDatabaseItem(Menu menu, NodeState state) {
		if (!AppInfo.hasFeature(EditionFeature.COPY_CONNECTION_TREE_ITEMS)) { return; }
		ToggleButton item = new ToggleButton(menu, SWT.NONE);
		item.useBlankImage();
		item.setText("Copy " + TextUtils.pluralize("Database", !state.plural));
		t3.utils.actions.ActionIdBinder.bind(item, t3.utils.actions.CommandId.MAIN_MENU_DATABASE_COPY_DATABASES);
		item.setEnabled(!state.locked);
		item.addSelectionListener(new CopyDatabasesListener(this));
	}

	/**
	 * Copies everything the database holds in one step, without a command id binding.
	 */
	private void addCopyAllCollectionsItem(Menu menu, NodeState state) {
		if (!AppInfo.hasFeature(EditionFeature.COPY_CONNECTION_TREE_ITEMS)) { return; }
		ToggleButton item = new ToggleButton(menu, SWT.NONE);
		item.useBlankImage();
		item.setText("&Copy All Collections/Views/Buckets");
		item.setEnabled(!state.locked);
		item.addSelectionListener(new CopyAllItemsListener(this));
	}

	/**
	 * Copy item for a views folder, bound to the collection copy command id.
	 */
	private void addCopyViewsItem(Menu menu) {
		if (!AppInfo.hasFeature(EditionFeature.COPY_CONNECTION_TREE_ITEMS)) { return; }
		ToggleButton item = new ToggleButton(menu, SWT.NONE);
		item.useBlankImage();
		item.setText("&Copy Views");
		t3.utils.actions.ActionIdBinder.bind(item, t3.utils.actions.CommandId.MAIN_MENU_COLLECTION_COPY);
		item.addSelectionListener(new CopyViewsListener(this));
	}

	/**
	 * Copy item for a buckets folder, bound to the GridFS copy command id.
	 */
	private void addCopyBucketsItem(Menu menu) {
		if (!AppInfo.hasFeature(EditionFeature.COPY_CONNECTION_TREE_ITEMS)) { return; }
		ToggleButton item = new ToggleButton(menu, SWT.NONE);
		item.useBlankImage();
		item.setText("&Copy Bucket(s)");
		t3.utils.actions.ActionIdBinder.bind(item, t3.utils.actions.CommandId.MAIN_MENU_GRIDFS_COPY);
		item.addSelectionListener(new CopyBucketsListener(this));
	}

	/**
	 * Added only with GRIDFS_BUCKET_MANAGEMENT.
	 */
	private void addAddBucketItem(Menu menu) {
		if (!AppInfo.hasFeature(EditionFeature.GRIDFS_BUCKET_MANAGEMENT)) { return; }
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Add Bucket...");
		item.useBlankImage();
		item.addSelectionListener(new WindowActionListener2(this));
	}

	/**
	 * The label reads Indexes when the state marks several selected and Index otherwise.
	 */
	private void addDropIndexItem(Menu menu, NodeState state) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Drop " + (state.plural ? "Indexes" : "Index"));
		t3.utils.actions.ActionIdBinder.bind(item, t3.utils.actions.CommandId.MAIN_MENU_INDEX_DROP);
		item.useBlankImage();
		item.addSelectionListener(new DropIndexListener(this));
	}

	/**
	 * visible picks the label: a visible index offers Hide and a hidden one Unhide; the state goes
	 * to the listener as well.
	 */
	private void addToggleIndexItem(Menu menu, NodeState state) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		if (state.visible) {
			item.setText("&Hide Index");
		} else {
			item.setText("&Unhide Index");
		}
		item.useBlankImage();
		item.addSelectionListener(new SelectBaseListener(this, state));
	}

	/**
	 * Bound to MAIN_MENU_INDEX_EDIT, the command id createActions maps to
	 * openSelectedIndexProperties.
	 */
	private ToggleButton addEditIndexItem(Menu menu) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Edit Index");
		item.useBlankImage();
		t3.utils.actions.ActionIdBinder.bind(item, t3.utils.actions.CommandId.MAIN_MENU_INDEX_EDIT);
		item.addSelectionListener(new EditIndexListener(this));
		return item;
	}

	/**
	 * Generic push item whose text comes from the caller; used for Add Index.
	 */
	private ToggleButton addTextItem(Menu menu, String text) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText(text);
		item.useBlankImage();
		item.addSelectionListener(new TextItemSelectionListener(this));
		return item;
	}

	/**
	 * Added only with COPY_CONNECTION_TREE_ITEMS; the label follows the plural flag.
	 */
	private void addCopyIndexItem(Menu menu, NodeState state) {
		if (!AppInfo.hasFeature(EditionFeature.COPY_CONNECTION_TREE_ITEMS)) { return; }
		ToggleButton item = new ToggleButton(menu, SWT.NONE);
		item.useBlankImage();
		item.setText("Copy " + (state.plural ? "&Indexes" : "&Index"));
		t3.utils.actions.ActionIdBinder.bind(item, t3.utils.actions.CommandId.MAIN_MENU_INDEX_COPY);
		item.addSelectionListener(new CopyIndexListener(this));
	}

	/**
	 * Offered next to the direct IntelliShell item on a direct connection row.
	 */
	private void addOpenDirectConnectionItem(Menu menu) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("Open Direct Connection");
		item.useBlankImage();
		item.addSelectionListener(new OpenDirectConnectionListener(this));
	}

	private void addAddStoredFunctionItem(Menu menu) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Add Stored Function");
		item.useBlankImage();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> refreshSelection()));
	}

	/**
	 * Removes after a confirmation in removeSelectedFunctions; the label follows the plural flag.
	 */
	private void addRemoveFunctionItem(Menu menu, NodeState state) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Remove " + TextUtils.pluralize("Function", !state.plural) + "...");
		item.useBlankImage();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> removeSelectedFunctions()));
	}

	/**
	 * Renames through renameSelectedFunction, which asks for the new name first.
	 */
	private void addRenameFunctionItem(Menu menu) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("Re&name Function");
		item.useBlankImage();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> renameSelectedFunction()));
	}

	private ToggleButton addEditFunctionItem(Menu menu, NodeState state) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Edit " + TextUtils.pluralize("Function", !state.plural));
		item.useBlankImage();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> removeSelectedItems()));
		return item;
	}

	/**
	 * Opens the user dialog for a new user in the selected users folder.
	 */
	private void addAddUserItem(Menu menu) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Add User...");
		item.useBlankImage();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> editSelectedTablePermissions()));
	}

	/**
	 * Drops after a confirmation in dropSelectedUsers; the label follows the plural flag.
	 */
	private void addDropUserItem(Menu menu, NodeState state) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Drop " + TextUtils.pluralize("User", !state.plural) + "...");
		item.useBlankImage();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> dropSelectedUsers()));
	}

	/**
	 * Opens the user dialog on the selected user.
	 */
	private void addEditUserItem(Menu menu) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Edit User...");
		item.useBlankImage();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> editSelectedUserPermissions()));
	}

	/**
	 * Returned so the caller can make it the default item with Enter.
	 */
	private ToggleButton addShowUserItem(Menu menu, NodeState state) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.useBlankImage();
		item.setText("Show &" + TextUtils.pluralize("User", !state.plural));
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> openSelected2()));
		return item;
	}

	/**
	 * Opens the role dialog for a new role in the selected roles folder.
	 */
	private void addAddRoleItem(Menu menu) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Add Role...");
		item.useBlankImage();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> addNewRole()));
	}

	/**
	 * Removes after a confirmation in removeSelectedRoles; the label follows the plural flag.
	 */
	private void addRemoveRoleItem(Menu menu, NodeState state) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Remove " + TextUtils.pluralize("Role", !state.plural) + "...");
		item.useBlankImage();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> removeSelectedRoles()));
	}

	/**
	 * The label says Edit/View because built-in roles open read-only.
	 */
	private void addEditRoleItem(Menu menu) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText("&Edit/View Role...");
		item.useBlankImage();
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> editSelectedRole()));
	}

	/**
	 * Returned so the caller can make it the default item with Enter.
	 */
	private ToggleButton addShowRoleItem(Menu menu, NodeState state) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.useBlankImage();
		item.setText("Show &" + TextUtils.pluralize("Role", !state.plural));
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> openSelected2()));
		return item;
	}

	/**
	 * Adds nothing unless the state allows migration in at least one direction and the edition has
	 * SQL_MIGRATION. Each sub-item is enabled by its own flag, so one direction can be greyed
	 * while the other works; the separators before and after are the caller's choice.
	 */
	private void addSqlMigrationMenu(Menu menu, NodeState state, boolean separator1, boolean separator2) {
		boolean canMigrate = state.canMigrateToSql || state.canMigrateFromSql;
		if (!canMigrate) { return; }

		if (!AppInfo.hasFeature(EditionFeature.SQL_MIGRATION)) { return; }
		// separator
		if (separator1) { new MenuItem(menu, SWT.SEPARATOR); }
		// contained menu
		ToggleButton containerMigration = new ToggleButton(menu, SWT.CASCADE);
		containerMigration.useBlankImage();
		containerMigration.setText("&SQL Migration");
		if (edition.equals("B") && !AppInfo.hasFeature(EditionFeature.SQL_MIGRATION)) {
			containerMigration.setEnabled(false);
			containerMigration.setToolTipText("This tool is available from Studio 3T " + EditionFeature.SQL_MIGRATION.minimumEnablingEdition().displayString());
		}
		// The cascade item owns a separate submenu holding the two direction items.
		Menu migrationMenu = new Menu(menu);
		containerMigration.setMenu(migrationMenu);
		ToggleButton migrateSQLBtn = new ToggleButton(migrationMenu, SWT.NONE);
		migrateSQLBtn.useBlankImage();
		migrateSQLBtn.setText("SQL \u2192" + " MongoDB Migration");
		migrateSQLBtn.addSelectionListener(new SqlToMongoMigrationListener(this));
		migrateSQLBtn.setEnabled(state.canMigrateToSql);
		ToggleButton migrateMongoBtn = new ToggleButton(migrationMenu, SWT.NONE);
		migrateMongoBtn.useBlankImage();
		migrateMongoBtn.setText("MongoDB \u2192" + " SQL Migration");
		migrateMongoBtn.addSelectionListener(new MigrationToSqlListener(this));
		migrateMongoBtn.setEnabled(state.canMigrateFromSql);
		// separator
		if (separator2) { new MenuItem(menu, SWT.SEPARATOR); }
	}

	/**
	 * Adds the starred, alias and note entries for one ConnectionNode2 on a connection that is not
	 * a system connection; any other selection adds nothing, not even the separators.
	 */
	private void addItemMenu(Menu menu, NodeState state, boolean separator1, boolean separator2) {
		Object selected = getSingleSelected();

		if (!(selected instanceof ConnectionNode2)) { return; }
		ConnectionNode2 node = (ConnectionNode2)selected;
		Connection2 conn = node.getConnection();
		if (conn == null || conn.isSystemConnection()) { return; }
		// separator
		if (separator1) { new MenuItem(menu, SWT.SEPARATOR); }
		// starred item
		if (FeatureFlags.STARRED_ITEMS.isEnabled()) {
			ToggleButton addToStarredBtn = new ToggleButton(menu, SWT.PUSH);
			// getStarred may return null, which counts as not starred.
			addToStarredBtn.setText(node.getStarred() != null && node.getStarred() ? "Remove from Starred" : "Add to Starred");
			addToStarredBtn.useBlankImage();
			addToStarredBtn.addSelectionListener(new ToggleStarredListener(this, node));
		}
		// aliases/annotations
		ToggleButton containerAliases = new ToggleButton(menu, SWT.CASCADE);
		containerAliases.useBlankImage();
		containerAliases.setText("Aliases / Notes");
		Menu aliasesMenu = new Menu(menu);
		containerAliases.setMenu(aliasesMenu);
		// Alias entries are withheld from server nodes and need both the feature flag and the
		// edition feature.
		if (FeatureFlags.ITEM_ALIASES.isEnabled() && !(selected instanceof ConnectionNode) && AppInfo.hasFeature(EditionFeature.ITEM_ALIAS)) {
			// aliases
			ToggleButton addAlias = new ToggleButton(aliasesMenu, SWT.PUSH);
			addAlias.setText(node.getAlias() == null ? "Add Alias" : "Edit Alias");
			addAlias.useBlankImage();
			addAlias.addSelectionListener(new EditAliasListener(this, node));
			// Remove and Copy Alias appear only while the node has an alias.
			if (node.getAlias() != null) {
				ToggleButton removeAlias = new ToggleButton(aliasesMenu, SWT.PUSH);
				removeAlias.setText("Remove Alias");
				removeAlias.useBlankImage();
				removeAlias.addSelectionListener(new RemoveAliasListener(this));
				addRunnableItem(aliasesMenu, "Copy Alias", this::copyAlias);
			}
		}
		// Note entries follow the same rules as alias entries, with their own flag and feature.
		if (FeatureFlags.ITEM_ANNOTATIONS.isEnabled() && !(selected instanceof ConnectionNode) && AppInfo.hasFeature(EditionFeature.ITEM_ANNOTATIONS)) {
			// annotation
			ToggleButton addAnnotation = new ToggleButton(aliasesMenu, SWT.PUSH);
			addAnnotation.setText(node.getAnnotation() == null ? "Add Note" : "Edit Note");
			addAnnotation.useBlankImage();
			addAnnotation.addSelectionListener(new EditNoteListener(this, node));
			if (node.getAnnotation() != null) {
				ToggleButton removeAnnotation = new ToggleButton(aliasesMenu, SWT.PUSH);
				removeAnnotation.setText("Remove Note");
				removeAnnotation.useBlankImage();
				removeAnnotation.addSelectionListener(new RemoveNoteListener(this));
				addRunnableItem(aliasesMenu, "Copy Note", this::copyAnnotations);
			}
		}
		// Labels depend only on their feature flag, so they may be the only entry in the submenu.
		if (FeatureFlags.ITEM_LABELS.isEnabled()) {
			ToggleButton addLabels = new ToggleButton(aliasesMenu, SWT.PUSH);
			addLabels.setText("Add Labels");
			addLabels.useBlankImage();
			addLabels.addSelectionListener(new AddLabelsListener(this));
		}

		// With no entry added, the cascade is disposed so no empty submenu is shown.
		if (aliasesMenu.getItemCount() == 0) {
			containerAliases.dispose();
		}
		// separator
		if (separator2) { new MenuItem(menu, SWT.SEPARATOR); }
	}

	@Override
	protected void populateMenu(Menu menu) {
		{
			// The menu object is reused between openings, so its old items are disposed before the
			// new ones are added.
			for (MenuItem item : menu.getItems()) { item.dispose(); }
		}
		Object[] ss = getSelectedData();
		// An empty selection gets only the connect item before the global items below.
		if (ss == null || ss.length == 0) {
			addConnectMenuItems(menu);
		} else {
			// The first node decides which builder runs; the cast assumes every row holds a
			// ConnectionNode2, as toConnection does.
			ConnectionNode2 connNode = (ConnectionNode2)ss[0];

			// The checks run in order and the first match wins, so a node matching several types
			// gets the earlier builder's menu.
			if (connNode instanceof IndexContainer) {
				addIndexMenuItems(menu);
			} else if (connNode instanceof CollectionNode) {
				addCollectionMenuItems(menu);
			} else if (connNode instanceof DatabaseNode) {
				addDatabaseMenuItems(menu);
			} else if (connNode instanceof ConnectionNode) {
				populateDatabaseMenu(menu);
			} else if (connNode instanceof TableDataSource) {
				addViewMenuItems(menu);
			} else if (connNode instanceof IndexesNode) {
				populateIndexMenu(menu);
			} else if (connNode instanceof IndexNode) {
				populateDocumentMenu(menu);
			} else if (connNode instanceof DirectNode) {
				populateDirectMenu(menu);
			} else if (connNode instanceof CollectionItemNode) {
				populateCollectionItemMenu(menu);
			} else if (connNode instanceof CollectionsNode) {
				populateCollectionsMenu(menu);
			} else if (connNode instanceof ViewsNode) {
				populateViewsMenu(menu);
			} else if (connNode instanceof BucketsNode) {
				populateBucketsMenu(menu);
			} else if (connNode instanceof BucketNode) {
				addBucketMenuItems(menu);
			} else if (connNode instanceof StoredFunctionsNode) {
				populateStoredFunctionMenu(menu);
			} else if (connNode instanceof OpenableNode) {
				populateOpenableMenu(menu);
			} else if (connNode instanceof CollectionContainer) {
				populateUserMenu(menu);
			} else if (connNode instanceof CollectionNode2) {
				populateItemMenu(menu);
			} else if (connNode instanceof DocumentContainer) {
				populateRoleMenu(menu);
			} else if (connNode instanceof SelectableNode) {
				populateSelectableMenu(menu);
			} else if (connNode instanceof HistoryNode) {
				// History rows get a single item that opens the history of that node.
				HistoryNode hist = (HistoryNode)connNode;
				ToggleButton viewItem = new ToggleButton(menu, SWT.NONE);
				viewItem.setText("Open Collection History");
				viewItem.useBlankImage();
				viewItem.addSelectionListener(new OpenCollectionHistoryListener(this, hist));
			}
		}

		// global actions
		List<Connection2> connList = getConnections();
		// Connections of the selected nodes, without direct connection nodes and without
		// duplicates; they decide the colour and disconnect items.
		Set<Connection2> selectedConns =
			Arrays.stream(ss)
				.filter(ConnectionNode2.class::isInstance)
				.map(ConnectionNode2.class::cast)
				.filter(node -> !(node instanceof DirectNode))
				.map(ConnectionNode2::getConnection)
				.collect(Collectors.toSet());
		// refresh all connections
		ToggleButton refreshAll = new ToggleButton(menu, SWT.NONE);
		refreshAll.setText("&Refresh All");
		refreshAll.useBlankImage();
		// Refresh All is disabled when the tree shows no connection.
		refreshAll.setEnabled(!connList.isEmpty());
		t3.utils.actions.ActionIdBinder.bind(refreshAll, t3.utils.actions.CommandId.CONNECTION_TREE_REFRESH_ALL);
		refreshAll.addSelectionListener(new RescanListener(this));

		// The colour menu is offered only with the CONNECTION_COLORING feature and at least one
		// selected connection.
		if (AppInfo.hasFeature(EditionFeature.CONNECTION_COLORING) && !selectedConns.isEmpty()) {
			// Add colour item
			ColorMenus.addColorMenu(
				menu, color -> {
					// The feature is checked again when a colour is picked, since it may show its
					// own message.
					if (!AppInfo.checkFeature(menu.getShell(), EditionFeature.CONNECTION_COLORING)) {
						return;
					}
					Telemetry.INSTANCE.logColorCodeConnection();
					// The chosen colour is set on every selected node; each must be a
					// ConnectionNode2.
					for (Object element : ss) {
						((ConnectionNode2)element).setColor(color);
					}
					// re-apply colouring
					viewer.refresh();
					// Open tabs are disposed and refreshed so they pick up the new colour.
					appWindow.disposeTabs();
					appWindow.refreshTabs();
				}, () -> {
					Color color = null;
					// The initial colour is the single selected node's own colour; with several
					// nodes, or a node without one, the tree's foreground is used.
					if (ss.length == 1) {
						// match colour if there's only one selected
						color = ((ConnectionNode2)getSelectedData()[0]).getColor();
					}
					if (color == null) {
						color = tree.getForeground();
					}
					return color;
				}, "Same as parent");
		}

		new MenuItem(menu, SWT.SEPARATOR);

		// disconnect selected items
		ToggleButton disconnectSelected = new ToggleButton(menu, SWT.NONE);
		// Example: nodes from one connection give Disconnect; nodes from two connections give
		// Disconnect Selected.
		disconnectSelected.setText(selectedConns.size() == 1 ? "Disconnect" : "Disconnect Selected");
		disconnectSelected.useBlankImage();
		disconnectSelected.setEnabled(!selectedConns.isEmpty());
		t3.utils.actions.ActionIdBinder.bind(disconnectSelected, t3.utils.actions.CommandId.CONNECTION_TREE_DISCONNECT);
		disconnectSelected.addSelectionListener(new DisconnectSelectedListener(this));
		// disconnect other items
		ToggleButton disconnectOthers = new ToggleButton(menu, SWT.NONE);
		disconnectOthers.setText("Disconnect Others");
		disconnectOthers.useBlankImage();
		// Enabled only when some but not all connections are selected. Example: 2 of 3 open
		// connections selected enables it; all 3 selected do not.
		disconnectOthers.setEnabled(selectedConns.size() > 0 && selectedConns.size() < connList.size());
		disconnectOthers.addSelectionListener(new DisconnectOthersListener(this, connList, selectedConns));

		// disconnect all
		ToggleButton disconnectAll = new ToggleButton(menu, SWT.NONE);
		disconnectAll.setText("Disconnect All");
		disconnectAll.useBlankImage();
		// Disabled when no connection is shown; the listener gets the full connection list built
		// above.
		disconnectAll.setEnabled(!connList.isEmpty());
		disconnectAll.addSelectionListener(new DisconnectAllListener(this, connList));
	}

	/**
	 * Re-sends the selection to the window, then lets active and pending listeners refresh against
	 * the current connections.
	 */
	final void refreshState() {
		applySelection(getSelectedData());
		refreshListeners();
	}

	/**
	 * Gives the window the toolbar and menu actions of the kind of node selected first; an empty
	 * selection clears them.
	 */
	private void applySelection(Object[] selection) {
		org.eclipse.swt.widgets.Shell shell = tree.getShell();
		// Only the first node decides which notice the window gets; the rest of a multi-selection
		// is ignored.
		Object first = selection == null || selection.length == 0 ? null : selection[0];
		if (first instanceof ConnectionNode) {
			appWindow.onConnectionSelected(shell);
		} else if (first instanceof DatabaseNode) {
			appWindow.onDatabaseSelected(shell);
		} else if (first instanceof CollectionNode) {
			appWindow.onCollectionSelected(shell, true, false);
		} else if (first instanceof TableDataSource) {
			appWindow.onViewSelected(shell);
		} else if (first instanceof IndexNode) {
			appWindow.onIndexSelected(shell);
		} else if (first instanceof UserNode) {
			appWindow.onUserSelected(shell);
		} else if (first instanceof RoleNode) {
			appWindow.onRoleSelected(shell);
		} else if (first instanceof FolderNode) {
			appWindow.onFolderSelected(shell);
		} else if (first == null) {
			appWindow.onNothingSelected(shell);
		} else {
			// Node types without a notice of their own, such as buckets, get the connection
			// notice.
			appWindow.onConnectionSelected(shell);
		}
	}

	public void refreshListeners() {
		// refresh active listeners
		for (t3.eldanex.gui.listeners.TreeListener lstnr : activeNodes) {
			// getConnections is re-read for every listener, so each gets the top-level connections
			// as they are at its call.
			lstnr.refresh(getConnections());
		}
		// refresh pending listeners
		for (t3.eldanex.gui.listeners.TreeListener lstnr : pendingNodes) {
			lstnr.refresh(getConnections());
		}
	}

	public void disposeViews(Connection2 conn, String ds) {
		// Active and pending listeners whose findIndex returns -1 for the connection and data
		// source name are gathered before any is disposed, so neither set is walked while disposal
		// runs.
		List<t3.eldanex.gui.listeners.TreeListener> candidates = new ArrayList<>();
		// collect listeners that no longer find the connection and data source
		for (t3.eldanex.gui.listeners.TreeListener lstnr : activeNodes) {
			if (lstnr.findIndex(conn, ds) == -1) {
				candidates.add(lstnr);
			}
		}
		for (t3.eldanex.gui.listeners.TreeListener lstnr : pendingNodes) {
			if (lstnr.findIndex(conn, ds) == -1) {
				candidates.add(lstnr);
			}
		}

		// Aggregation editors dispose their item and widget holders their widget; other listener
		// types are left in place.
		for (t3.eldanex.gui.listeners.TreeListener lstnr : candidates) {
			if (lstnr instanceof AggregationComposite) {
				((AggregationComposite)lstnr).getItem().dispose();
			} else if (lstnr instanceof WidgetHolder) {
				((WidgetHolder)lstnr).getWidget().dispose();
			}
		}
	}

	public void notifyChange(Connection2 conn, DatabaseNode dbNode, NamedDataSource ds, String db) {
		// Fans the change out to every registered query listener in registration order.
		for (t3.eldanex.gui.listeners.TreeListener lstnr : queryListeners) {
			lstnr.notifyChange(conn, dbNode, ds, db);
		}
	}



    /**
     * Databases report with a null collection name; data sources report their database and own
     * name; other node types send nothing.
     */
    public void itemChanged(final ConnectionNode2 node) {
        if (node instanceof DatabaseNode) {
            final DatabaseNode d = (DatabaseNode) node;
            listeners.forEach(k -> k.nodeChanged(d.getConnection(), d.getName(), null));
        } else if (node instanceof NamedDataSource) {
            final NamedDataSource nds = (NamedDataSource) node;
            listeners.forEach(k -> k.nodeChanged(nds.getConnection(), nds.getDatabaseName(), nds.getName()));
        }
    }

    private void refreshItem(Object item) {
        refreshItems(new Object[]{item});
    }

    /**
     * Reveals each affected connection once, however many of its nodes are passed. Example: two
     * collections of one connection give a single revealNode call; ExcludedNode instances and
     * other objects are left out.
     */
    private void refreshItems(Object[] items) {
        Set<Connection2> affectedConnections = Arrays.stream(items).filter(ConnectionNode2.class::isInstance)
                .map(ConnectionNode2.class::cast)
                .filter(e -> !(e instanceof ExcludedNode))
                .map(ConnectionNode2::getConnection).collect(Collectors.toSet());
        affectedConnections.forEach(c -> appWindow.getMongoService().revealNode(c, null));
    }

    /**
     * Reveals every root connection that is not among the affected ones, then refreshes the
     * listeners.
     */
    private void removeStaleConnections(List<Connection2> roots, Set<Connection2> affectedConnections) {
        for (Connection2 node : roots) {
            if (!affectedConnections.contains(node)) {
                appWindow.getMongoService().revealNode(node, null);
            }
        }
        refreshListeners();
    }

    /**
     * Asks the service to reveal the first selected node within its connection; other objects are
     * ignored.
     */
    public void expandItem() {
        Object item = getFirstSelected();
        if (item instanceof ConnectionNode2) {
            appWindow.getMongoService().revealNode(((ConnectionNode2) item).getConnection(), item);
        }
    }

    /**
     * Asks the service to refresh the tree for the first selected node's connection, or with a
     * null connection and node when nothing is selected.
     */
    public void collapseItem() {
        Object item = getFirstSelected();
        // A selected object that is not a ConnectionNode2 fails this cast.
        Connection2 c = item == null ? null : ((ConnectionNode2) item).getConnection();
        appWindow.getMongoService().refreshTreeFor(c, item);
    }

    /**
     * Builds the Server Info submenu for the first selected node's connection. With the MULTIPLE
     * cluster mode and more than one ServerAddressCollector entry, each tool gets a submenu
     * listing the configured hosts; otherwise each tool is a single item.
     */
    private void buildServerInfoMenu(final Menu parent) {
        ToggleButton item = new ToggleButton(parent, SWT.CASCADE);
        item.setText("Server In&fo");
        item.useBlankImage();

        Menu menu = new Menu(parent);
        item.setMenu(menu);

        // populateMenu has already cast the first row to ConnectionNode2 before any builder runs.
        ConnectionNode2 selection = (ConnectionNode2) getFirstSelected();

        List<ConnectOptions> options = selection.getConnection().getServers();
        List<ConnectOptions> specificServers = options
                .stream()
                .filter(c -> c instanceof ServerAddressCollector)
                .collect(Collectors.toList());
        // Example: a connection with three ServerAddressCollector host entries in MULTIPLE mode
        // gives three host entries in each submenu; a single host gives the flat items.
        boolean allServers = selection.getConnection().getConnectionInfo().resolveClusterConnectionMode()
                .equals(ClusterConnectionMode.MULTIPLE)
                && specificServers.size() > 1;

        if (allServers) {
            // open status on each server
            Menu chartsMenu = null;
            if (AppInfo.hasFeature(EditionFeature.SERVER_STATUS_CHARTS)) {
                ToggleButton chartsItem = new ToggleButton(menu, SWT.CASCADE);
                chartsMenu = new Menu(menu);
                chartsItem.setText("Server Status &Charts");
                chartsItem.setMenu(chartsMenu);
            }
            ToggleButton statusItem = new ToggleButton(menu, SWT.CASCADE);
            Menu statusMenu = new Menu(menu);
            statusItem.setText("Server Stat&us");
            statusItem.setMenu(statusMenu);
            ToggleButton serverInfoItem = new ToggleButton(menu, SWT.CASCADE);
            Menu serverInfoMenu = new Menu(menu);
            serverInfoItem.setText("Server &Build Info");
            serverInfoItem.setMenu(serverInfoMenu);

            // The loop adds every configured server, not only the ServerAddressCollector entries
            // counted above.
            for (ConnectOptions op : options) {
                if (AppInfo.hasFeature(EditionFeature.SERVER_STATUS_CHARTS)) {
                    MenuItem serverItem = new MenuItem(chartsMenu, SWT.PUSH);
                    serverItem.setText(op.getHost());
                    serverItem.addSelectionListener(new CopySelectedListener(this, op));
                }
                MenuItem serverItem = new MenuItem(statusMenu, SWT.PUSH);
                serverItem.setText(op.getHost());
                serverItem.addSelectionListener(new CopyDocumentListener(this, op));
                serverItem = new MenuItem(serverInfoMenu, SWT.PUSH);
                serverItem.setText(op.getHost());
                serverItem.addSelectionListener(new CopyDocumentsListener(this, op));
            }
        } else {
            // Flat form: each item acts on the connection as a whole.
            if (AppInfo.hasFeature(EditionFeature.SERVER_STATUS_CHARTS)) {
                MenuItem so = new MenuItem(menu, SWT.PUSH);
                so.setText("Server Status &Charts");
                so.addSelectionListener(new WindowSelectionListener(this));
            }
            MenuItem so1 = new MenuItem(menu, SWT.PUSH);
            so1.setText("Server Stat&us");
            so1.addSelectionListener(new ShowMainWindowListener(this));
            MenuItem so2 = new MenuItem(menu, SWT.PUSH);
            so2.setText("Server &Build Info");
            so2.addSelectionListener(new ServerBuildInfoListener(this));
        }
    }

    /**
     * Returns the selected collections only when all rows share one connection and every non-null
     * row is exactly a CollectionNode; system collections are dropped.
     */
    List<CollectionNode> getSelectedCollections() {
        final List<CollectionNode> cols = new ArrayList<>();

        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return Collections.emptyList();
        }

        // The empty results come from Collections.emptyList and cannot be added to, unlike a
        // non-empty result.
        if (!allSameConnection(selection)) {
            return Collections.emptyList();
        }

        for (final Object el : selection) {
            if (el == null) {
                continue;
            }
            // Compared by exact class, so any subclass of CollectionNode empties the whole result.
            if (!el.getClass().equals(CollectionNode.class)) {
                return Collections.emptyList();
            }
            final CollectionNode c = (CollectionNode) el;
            if (c.isSystem()) {
                continue;
            }
            cols.add(c);
        }

        return cols;
    }

    /**
     * Unlike collections, views are tested with instanceof, so subclasses pass; a null row fails
     * the test and empties the result.
     */
    List<TableDataSource> getSelectedViews() {
        final List<TableDataSource> cols = new ArrayList<>();

        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return Collections.emptyList();
        }

        if (!allSameConnection(selection)) {
            return Collections.emptyList();
        }

        for (final Object el : selection) {
            if (!(el instanceof TableDataSource)) {
                return Collections.emptyList();
            }
            final TableDataSource c = (TableDataSource) el;
            if (c.isSystem()) {
                continue;
            }
            cols.add(c);
        }

        return cols;
    }

    /**
     * Same rules as getSelectedViews for buckets: one connection, only buckets, system buckets
     * dropped.
     */
    List<BucketNode> getSelectedBuckets() {
        final List<BucketNode> cols = new ArrayList<>();

        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return Collections.emptyList();
        }

        if (!allSameConnection(selection)) {
            return Collections.emptyList();
        }

        for (final Object el : selection) {
            if (!(el instanceof BucketNode)) {
                return Collections.emptyList();
            }
            final BucketNode c = (BucketNode) el;
            if (c.isSystem()) {
                continue;
            }
            cols.add(c);
        }

        return cols;
    }

    /**
     * Same rules for indexes: one connection, only indexes, system indexes dropped.
     */
    List<IndexNode> getSelectedIndexes() {
        final List<IndexNode> indexes = new ArrayList<>();

        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return Collections.emptyList();
        }

        if (!allSameConnection(selection)) {
            return Collections.emptyList();
        }

        for (final Object el : selection) {
            if (!(el instanceof IndexNode)) {
                return Collections.emptyList();
            }
            final IndexNode c = (IndexNode) el;
            if (c.isSystem()) {
                continue;
            }
            indexes.add(c);
        }

        return indexes;
    }

    /**
     * Databases have no system test here; any non-database row, or rows across connections, give
     * an empty list.
     */
    List<DatabaseNode> getSelectedDatabases() {
        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return Collections.emptyList();
        }

        if (!allSameConnection(selection)) {
            return Collections.emptyList();
        }

        final List<DatabaseNode> dbs = new ArrayList<>();
        for (final Object el : selection) {
            if (!(el instanceof DatabaseNode)) {
                return Collections.emptyList();
            }
            dbs.add((DatabaseNode) el);
        }
        return dbs;
    }

    List<Pair<Connection2, List>> groupByConnection(Collection nodes) {
        // ComputingMap creates each connection's list on first lookup. Example: orders and users
        // on A and logs on B give [(A, [orders, users]), (B, [logs])], in the map's iteration
        // order; each node must be a ConnectionNode2.
        final Map<Connection2, List> data = new ComputingMap(c -> new ArrayList<>());
        nodes.forEach(node -> {
            ConnectionNode2 cn = (ConnectionNode2) node;
            data.get(cn.getConnection()).add(node);
        });
        return data.entrySet()
                .stream()
                .map(e -> new Pair<>(e.getKey(), e.getValue()))
                .collect(Collectors.toList());
    }

    /**
     * Puts the selected collections on the clipboard, then shows a hint about pasting that the
     * user can silence.
     */
    public void copyCollections() {
        if (!AppInfo.checkFeature(tree.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }
        // Assigned before validation, so a rejected selection still discards the earlier copy.
        clipboard = new DatabaseSelection();
        DatabaseNode d = null;
        for (Object el : selection) {
            // Any row that is not a collection empties the list and stops without the hint.
            if (!(el instanceof CollectionNode)) {
                clipboard.collectionList.clear();
                return;
            }
            final CollectionNode c = (CollectionNode) el;
            clipboard.collectionList.add(c);
            // All collections must share one database. Example: two collections of shop are
            // copied; one of shop and one of crm leave the clipboard empty.
            if (d == null) {
                d = c.getDatabase();
            } else if (d != c.getDatabase()) {
                clipboard.collectionList.clear();
                return;
            }

        }
        // show message dialog
        Dialogs.openRememberedChoice(
                appWindow.getShell(),
                "Copy Collections",
                "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
                2,
                "copy_collections",
                new String[]{IDialogConstants.OK_LABEL},
                0,
                -1);

    }

    /**
     * Copies the selected indexes; any other node type empties the index list and stops without
     * the hint.
     */
    public void copyIndexes() {

        if (!AppInfo.checkFeature(tree.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }
        clipboard = new DatabaseSelection();
        for (Object el : selection) {
            if (!(el instanceof IndexNode)) {
                clipboard.indexes.clear();
                return;
            }
            final IndexNode indexNode = (IndexNode) el;
            // Names are checked against indexes already copied in this run; see
            // addIndexToClipboard.
            addIndexToClipboard(clipboard, new IndexCopy(indexNode.getConnection(), indexNode.getDatabaseName(), indexNode.getCollectionName(), indexNode.getIndexName()));

            // An INDEX_COPIED event is posted once for each index handled.
            EventBus.getInstance().post(IndexEvent.INDEX_COPIED);
        }
        Telemetry.INSTANCE.logIndexCopy();

        showCopyIndexesNotification();
    }

    /**
     * Adds the index unless one of the same name is already on the clipboard. Only the name is
     * compared, so name_1 taken from two different collections counts as a duplicate.
     */
    private void addIndexToClipboard(DatabaseSelection clipboard, IndexCopy indexCopy) {
        boolean indexToCopyExist = clipboard.getIndexes().stream().noneMatch(copiedIndex -> copiedIndex.getIndexName().equals(indexCopy.getIndexName()));
        if (indexToCopyExist) {
            clipboard.getIndexes().add(indexCopy);
        } else {
            // A duplicate shows an error and empties the clipboard's index list.
            Dialogs.showError(this.appWindow.getShell(), "Operation not allowed",
                    String.format("You are trying to copy indexes with same name [%s]", indexCopy.getIndexName()));
            clipboard.getIndexes().clear();
        }
    }

    /**
     * The hint offers OK and Cancel and can be remembered under its own key.
     */
    private void showCopyIndexesNotification() {
        Dialogs.openRememberedChoice(appWindow.getShell(), "Copy indexes",
                "How to copy indexes between databases:\n\nRight-click your target collection, then choose \"Paste Index\".", MessageType.INFORMATION.imageID, "OpenConnectionsTree::notificationAfterCopyingIndexes",
                new String[]{"OK", "Cancel"}, 0, 1);
    }

    /**
     * Copies one index given by names, for callers outside the tree.
     */
    public void copyIndex(final Connection2 connection, final String databaseName, final String collectionName, final String indexName) {
        if (!AppInfo.checkFeature(tree.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        // A missing or disconnected connection or any blank name does nothing and leaves the
        // current clipboard in place.
        if (null == connection || !connection.isConnected()
                || StringUtils.isBlank(databaseName) || StringUtils.isBlank(collectionName)
                || StringUtils.isBlank(indexName)) {
            return;
        }
        clipboard = new DatabaseSelection();
        addIndexToClipboard(clipboard, new IndexCopy(connection, databaseName, collectionName, indexName));
        Telemetry.INSTANCE.logIndexCopy();
        showCopyIndexesNotification();
    }

    /**
     * Nothing happens without copied indexes, a connection, non-blank names, or a shardKeys list;
     * an empty list is accepted.
     */
    public void pasteIndexes(final Connection2 connection, final String databaseName, final String collectionName, final List<String> shardKeys) {
        if (!CollectionUtils.isNotEmpty(clipboard.getIndexes())
                || null == connection
                || StringUtils.isBlank(databaseName)
                || StringUtils.isBlank(collectionName)
                || null == shardKeys) {
            return;
        }
        Telemetry.INSTANCE.logIndexPaste();
        // shardKeys fills the fourth slot of the ServerContext, the slot pasteItems fills with the
        // target's index names.
        final ServerContext serverContext = new ServerContext(connection, databaseName, collectionName, shardKeys);
        this.appWindow.copyIndexes(clipboard.indexes, serverContext);
    }

    /**
     * Like copyCollections, but every system collection must also be copyable.
     */
    public void copySystemCollections() {
        if (!AppInfo.checkFeature(tree.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }
        clipboard = new DatabaseSelection();
        DatabaseNode d = null;
        for (Object el : selection) {
            if (!(el instanceof SystemCollectionNode)) {
                clipboard.systemCollections.clear();
                return;
            }
            final SystemCollectionNode c = (SystemCollectionNode) el;
            // One system collection that is not copyable empties the list and stops without the
            // hint.
            if (c.isCopyable()) {
                clipboard.systemCollections.add(c);
            } else {
                clipboard.systemCollections.clear();
                return;
            }
            if (d == null) {
                d = c.getDatabase();
            } else if (d != c.getDatabase()) {
                clipboard.systemCollections.clear();
                return;
            }

        }
        // show message dialog
        Dialogs.openRememberedChoice(
                appWindow.getShell(),
                "Copy System Collections",
                "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste System Collections\".",
                2,
                "copy_collections",
                new String[]{IDialogConstants.OK_LABEL},
                0,
                -1);
    }

    /**
     * Like copyCollections for views: every row must be a table source and all must share one
     * database.
     */
    public void copyViews() {
        if (!AppInfo.checkFeature(tree.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }
        clipboard = new DatabaseSelection();
        DatabaseNode d = null;
        for (Object el : selection) {
            if (!(el instanceof TableDataSource)) {
                clipboard.views.clear();
                return;
            }
            final TableDataSource c = (TableDataSource) el;
            clipboard.views.add(c);

            if (d == null) {
                d = c.getDatabase();
            } else if (d != c.getDatabase()) {
                clipboard.views.clear();
                return;
            }

        }
        // show message dialog
        Dialogs.openRememberedChoice(
                appWindow.getShell(),
                "Copy Views",
                "How to copy views between databases:\n\nRight-click your target database, then choose \"Paste Views\".",
                2,
                "copy_collections",
                new String[]{IDialogConstants.OK_LABEL},
                0,
                -1);

    }

    /**
     * Like copyCollections for buckets: every row must be a bucket and all must share one
     * database.
     */
    public void copyBuckets() {
        if (!AppInfo.checkFeature(tree.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }
        clipboard = new DatabaseSelection();
        DatabaseNode d = null;
        for (Object el : selection) {
            if (!(el instanceof BucketNode)) {
                clipboard.buckets.clear();
                return;
            }
            final BucketNode c = (BucketNode) el;
            clipboard.buckets.add(c);

            if (d == null) {
                d = c.getDatabase();
            } else if (d != c.getDatabase()) {
                clipboard.buckets.clear();
                return;
            }

        }
        // show message dialog
        Dialogs.openRememberedChoice(
                appWindow.getShell(),
                "Copy Buckets",
                "How to copy buckets between databases:\n\nRight-click your target database, then choose \"Paste Buckets\".",
                2,
                "copy_collections",
                new String[]{IDialogConstants.OK_LABEL},
                0,
                -1);

    }

    /**
     * Opens the create-view flow for a selected view or table source; other selections are
     * ignored.
     */
    public void openView() {
        Object o = getFirstSelected();
        if (o instanceof TableDataSource) {
            this.appWindow.openCreateViewFor((TableDataSource) o);
        }
    }

    /**
     * A data source opens the create-view dialog on itself; a database or views group starts
     * adding a view with no source.
     */
    public void openSelected() {
        Object o = getFirstSelected();
        if (o instanceof NamedDataSource) {
            final NamedDataSource n = (NamedDataSource) o;
            this.appWindow.openCreateView(n.getConnection(), n.getDatabaseName(), n.getName());
        } else if (o instanceof DatabaseNode || o instanceof ViewGroup) {
            this.appWindow.addView();
        }
    }

    /**
     * Copies the selected names, one per line with the platform line separator; for example orders
     * and users give "orders", the separator, then "users".
     */
    public void copyItemNames() {

        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }
        final NodeState details = this.getDetailsPage();
        // Runs only when the first node's state allows copying names, under either flag name.
        if (!details.copyName && !details.canCopyName) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        // The first row that is not a ConnectionNode2 stops the method and copies nothing.
        for (int i = 0; i < selection.length; ++i) {
            if (!(selection[i] instanceof ConnectionNode2)) {
                return;
            }
            if (i > 0) {
                sb.append(System.lineSeparator());
            }
            sb.append(((ConnectionNode2) selection[i]).getName());
        }

        ClipboardUtils.copyNonEmptyText(sb.toString());
    }

    /**
     * Exactly one row, which the cast expects to be a server node; the dialog shows its URI.
     */
    final void exportUri() {
        final Object[] selection = getSelectedData();
        if (selection == null || selection.length != 1) {
            return;
        }

        final ConnectionNode c = (ConnectionNode) selection[0];
        final PageNavigator dlg = new PageNavigator(appWindow.getShell(), true);
        dlg.setUri(c.getConnection().getUri());
        dlg.setManager(appWindow.getMongoService().getConnectionManager());
        dlg.setDialogTitle("Export URI");
        dlg.open();
    }

    /**
     * One row only; the node's alias is copied to the system clipboard.
     */
    public void copyAlias() {
        if (!AppInfo.checkFeature(appWindow.getShell(), EditionFeature.ITEM_ALIAS)) {
            return;
        }

        final Object[] selection = getSelectedData();
        if (selection == null || selection.length != 1) {
            return;
        }
        Object obj = selection[0];
        if (obj instanceof ConnectionNode2) {
            ClipboardUtils.copyNonEmptyText(((ConnectionNode2) obj).getAlias());
        }
    }

    /**
     * One row only; the node's notes are copied to the system clipboard.
     */
    public void copyAnnotations() {
        if (!AppInfo.checkFeature(appWindow.getShell(), EditionFeature.ITEM_ANNOTATIONS)) {
            return;
        }

        final Object[] selection = getSelectedData();
        if (selection == null || selection.length != 1) {
            return;
        }
        Object obj = selection[0];
        if (obj instanceof ConnectionNode2) {
            ClipboardUtils.copyNonEmptyText(((ConnectionNode2) obj).getAnnotations());
        }
    }

    /**
     * Dispatches on the first node and copies only when that node's menu state allows it, so the
     * shortcut and the menu agree.
     */
    public void copySelected() {

        if (!AppInfo.checkFeature(tree.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final Object obj = getFirstSelected();
        if (obj instanceof DatabaseNode) {
            if (getDatabaseMenuState().copyDatabase) {
                copyDatabase();
            }
        } else if (obj instanceof CollectionGroup) {
            if (getCollectionsMenuState().canCopy) {
                copyCollectionGroup();
            }
        } else if (obj instanceof BucketGroup) {
            if (getBucketsMenuState().canCopy) {
                copyBucketGroup();
            }
        } else if (obj instanceof ViewGroup) {
            if (getViewsMenuState().canCopy) {
                showCopyViewsHelp();
            }
        } else if (obj instanceof SystemCollectionNode) {
            if (getSystemCollectionMenuState().copyCollections) {
                copySystemCollections();
            }
        } else if (obj instanceof CollectionNode) {
            if (getCollectionMenuState().copyCollections) {
                copyCollections();
            }
        } else if (obj instanceof TableDataSource) {
            if (getViewMenuState().copyCollections) {
                copyViews();
            }
        } else if (obj instanceof BucketNode) {
            if (getBucketMenuState().copyCollections) {
                copyBuckets();
            }
        } else if (obj instanceof IndexNode) {
            if (getDocumentMenuState().canCopy) {
                copyIndexes();
            }
        }
    }

    /**
     * Copies every selected database, ignoring other node types. With no database selected the
     * clipboard stays empty, but the hint still shows.
     */
    public void copyDatabases() {
        if (!AppInfo.checkFeature(tree.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final List<? extends ConnectionNode2> selections = getSelectedConnections();
        clipboard = new DatabaseSelection();
        selections.stream().filter(n -> n instanceof DatabaseNode).map(n -> (DatabaseNode) n).forEach(dbn -> {
            // An empty database node has its children fetched through the content provider before
            // it goes on the clipboard.
            if (dbn.isEmpty()) {
                ((TreeContentProvider) getViewer().getContentProvider()).getChildren(dbn);
            }
            clipboard.collections.add(dbn);
            // hasRoot marks the copy as whole databases, which enables Paste Databases on a
            // server.
            clipboard.hasRoot = true;
        });

        // show message dialog
        Dialogs.openRememberedChoice(
                appWindow.getShell(),
                "Copy Databases",
                "How to copy databases between servers:\n\nRight-click your target server, then choose \"Paste Database\".",
                2,
                "CopyDataBasesBetweenServers",
                new String[]{IDialogConstants.OK_LABEL},
                0,
                -1);
    }

    /**
     * Copies one database, skipping one that is still loading.
     */
    public void copyDatabase() {
        if (!AppInfo.checkFeature(tree.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final Object obj = getSingleSelected();
        if (obj instanceof DatabaseNode) {
            final DatabaseNode database = (DatabaseNode) obj;
            if (database.isLoading()) {
                return;
            }
            // hasRoot stays false, so this copy can be pasted into another database but is not
            // offered as Paste Databases on a server.
            clipboard = new DatabaseSelection();
            clipboard.collections.add(database);
            // show message dialog
            Dialogs.openRememberedChoice(
                    appWindow.getShell(),
                    "Copy Collections",
                    "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
                    2,
                    "copy_collections",
                    new String[]{IDialogConstants.OK_LABEL},
                    0,
                    -1);
        }

    }

    /**
     * Copies a collections group as a collection list; single selection only.
     */
    public void copyCollectionGroup() {
        if (!AppInfo.checkFeature(tree.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final Object obj = getSingleSelected();
        if (obj instanceof CollectionGroup) {
            final CollectionGroup cg = (CollectionGroup) obj;
            // A group that is not loaded, or holds no items, is skipped with no message.
            if (!cg.isLoaded()) {
                return;
            }
            if (cg.getItemCount() == 0) {
                return;
            }
            clipboard = new DatabaseSelection();
            clipboard.collectionList = cg.getCollectionList();
            // show message dialog
            Dialogs.openRememberedChoice(
                    appWindow.getShell(),
                    "Copy Collections",
                    "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
                    2,
                    "copy_collections",
                    new String[]{IDialogConstants.OK_LABEL},
                    0,
                    -1);
        }

    }

    /**
     * Copies a buckets group as a bucket list; an unloaded or empty group is skipped.
     */
    public void copyBucketGroup() {
        if (!AppInfo.checkFeature(tree.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        final Object obj = getSingleSelected();
        if (obj instanceof BucketGroup) {
            final BucketGroup cg = (BucketGroup) obj;
            if (!cg.isLoaded()) {
                return;
            }
            if (cg.getItemCount() == 0) {
                return;
            }
            clipboard = new DatabaseSelection();
            clipboard.buckets = cg.getBucketList();
            // show message dialog
            Dialogs.openRememberedChoice(
                    appWindow.getShell(),
                    "Copy Buckets",
                    "How to copy buckets between databases:\n\nRight-click your target database, then choose \"Paste Buckets\".",
                    2,
                    "copy_collections",
                    new String[]{IDialogConstants.OK_LABEL},
                    0,
                    -1);
        }

    }


    
    /**
     * Copies the views of a loaded, non-empty views folder; single selection only.
     */
    public void showCopyViewsHelp() {
        if (!AppInfo.checkFeature(tree.getShell(), EditionFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        Object selected = getSingleSelected();
        if (selected instanceof ViewsFolderNode) {
            ViewsFolderNode viewsFolder = (ViewsFolderNode) selected;
            if (!viewsFolder.isLoaded()) {
                return;
            }
            if (viewsFolder.getViewCount() == 0) {
                return;
            }
            clipboard = new DatabaseSelection();
            clipboard.views = viewsFolder.getViews();
            Dialogs.openRememberedChoice(appWindow.getShell(), "Copy Views",
                "How to copy views between databases:\n\nRight-click your target database, then choose \"Paste Views\".",
                2, "copy_collections", new String[]{IDialogConstants.OK_LABEL}, 0, -1);
        }
    }
    
    @Deprecated
    public boolean hasCopiedViews() {
        return !clipboard.collectionList.isEmpty();
    }
    
    @Deprecated
    public boolean hasCopiedTables() {
        return !clipboard.collections.isEmpty();
    }
    
    /**
     * Reads the database's collections again from the server and redraws its node once they are in.
     */
    public void refreshDatabase(DatabaseNode database) {
        // A node without a connection cannot be read again and is left as it is.
        Connection2 connection = database.getConnection();
        if (connection == null) {
            return;
        }
        // The callback's error argument is ignored. On the UI thread the node is released,
        // refreshed with its children and relabelled.
        connection.refreshDatabase(database.getName(), error -> WidgetUtils.asyncExec(tree, () -> {
            database.release();
            viewer.refresh(database, true);
            viewer.update(database, null);
        }));
    }

    /** A folder's content comes from its database, so the database is read again. */
    private void refreshFolder() {
        // A selection that is not a TreeNode, or one without a database node, is ignored.
        if (getFirstSelected() instanceof TreeNode folder && folder.getDatabaseNode() != null) {
            refreshDatabase(folder.getDatabaseNode());
        }
    }

    /**
     * Single selection only. Databases and folders are read again through their database.
     */
    public void refreshSelectedNode() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length != 1) {
            return;
        }
        Object selected = selData[0];
        if (selected instanceof DatabaseNode) {
            refreshDatabase((DatabaseNode) selected);
        } else if (selected instanceof IndexesNode || selected instanceof CollectionsFolder || selected instanceof ViewsFolder || selected instanceof BucketsFolder) {
            refreshFolder();
        } else if (selected instanceof CollectionNode) {
            CollectionNode collection = (CollectionNode) selected;
            Connection2 connection = collection.getConnection();
            if (connection != null) {
                // Statistics are refreshed on every call; the document count goes to telemetry
                // only once per connection.database.collection name, for example
                // Local.shop.orders.
                connection.getStatistics().refreshCollection(collection.getDatabaseName(), collection.getName());
                String connName = collection.getConnectionNode().getName();
                String qualifiedName = connName + "." + collection.getDatabaseName() + "." + collection.getName();
                if (!Telemetry.INSTANCE.isCollectionDataAlreadySent(qualifiedName)) {
                    ListenableFuture future = connection.getStatistics().fetchCollectionStats(collection.getDatabaseName(), collection.getName());
                    // The listener runs once the future is complete, so get returns at once; a
                    // failed fetch throws, is swallowed and leaves stats null.
                    future.addListener(() -> {
                        Collection2 stats = null;
                        try {
                            // Only a numeric count is logged; any other value is skipped.
                            stats = (Collection2) future.get(100L, TimeUnit.MILLISECONDS);
                        } catch (Exception ex) {}
                        if (stats != null) {
                            Object value = stats.findValue("count").orElse(null);
                            if (value instanceof Number) {
                                Telemetry.INSTANCE.logDocumentCount(collection, ((Number) value).intValue());
                            }
                        }
                    }, Runnable::run);
                }
            }
        }
    }
    
    /**
     * Opens the selection in the tab group: a server with no database, a collection with its
     * database, and a database or database child with no collection.
     */
    void openSelectionTarget() {
        Object selected = getFirstSelected();
        if (selected == null) {
            return;
        }
        DatabaseNode databaseNode = null;
        CollectionNode collectionNode = null;
        Connection2 connection;
        if (selected instanceof ConnectionNode) {
            ConnectionNode connectionNode = (ConnectionNode) selected;
            connection = connectionNode.getConnection();
        } else {
            if (selected instanceof CollectionNode) {
                collectionNode = (CollectionNode) selected;
                databaseNode = collectionNode.getDatabase();
            } else if (selected instanceof DatabaseNode) {
                databaseNode = (DatabaseNode) selected;
            } else if (selected instanceof DatabaseChildNode) {
                databaseNode = ((DatabaseChildNode) selected).getDatabase();
            } else {
                return;
            }
            // Disabled databases are ignored, and so are their children.
            if (databaseNode.isDisabled()) {
                return;
            }
            connection = databaseNode.getConnectionNode().getConnection();
        }
        appWindow.openInTabGroup(appWindow.getTabGroup(), connection, databaseNode != null ? databaseNode.getName() : null, collectionNode != null ? collectionNode.getName() : null);
    }
    
    /**
     * Single selection only. A stored functions view, when getItemView yields one, is refreshed;
     * otherwise the node is.
     */
    private void refreshSelection() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length != 1) {
            return;
        }
        t3.eldanex.gui.functions.ItemView detail = getItemView();
        if (detail != null) {
            detail.refresh();
        } else {
            refreshSelectedNode();
        }
    }
    
    /**
     * Every selected row must be a FunctionNode; their names go to the item view, and nothing
     * happens when no view applies.
     */
    private void removeSelectedItems() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length == 0) {
            return;
        }
        
        t3.eldanex.gui.functions.ItemView detail = getItemView();
        if (detail != null) {
            detail.removeItems(Arrays.stream(selData)
                .map(FunctionNode.class::cast)
                .map(NamedNode::getName)
                .collect(Collectors.toList()));
        }
    }
    
    /**
     * Single selection only; the row must be a FunctionNode.
     */
    private void renameSelectedFunction() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length != 1) {
            return;
        }
        FunctionNode function = (FunctionNode) selData[0];
        String oldName = function.getName();
        
        String newName = FunctionDialogs.promptNewName(appWindow.getShell(), oldName);
        // A null name from the prompt means the user cancelled.
        if (newName == null) {
            return;
        }
        
        // The window is updated only when the service reports success; errors go to a dialog.
        appWindow.getMongoService().getFunctionService().renameFunction(function.getConnection(),
        function.getDatabaseName(), oldName, newName,
        FunctionDialogs.createProgressMonitor(appWindow.getShell(), "Rename function"), b -> {
            if (b) {
                appWindow.renameFunction(
                    function.getConnection(),
                    function.getDatabaseName(),
                    oldName,
                    newName);
            }
        }, e -> FunctionDialogs.showError(appWindow.getShell(), e));
    }
    
    /**
     * The folder comes from the first function's parent, so all selected functions are taken to
     * share it.
     */
    private void removeSelectedFunctions() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length == 0) {
            return;
        }
        List<FunctionNode> functions = Arrays.stream(selData)
            .map(FunctionNode.class::cast)
            .collect(Collectors.toList());
        
        List<String> names = functions.stream()
            .map(NamedNode::getName)
            .collect(Collectors.toList());
        
        FunctionsFolderNode functionsFolder = (FunctionsFolderNode) functions.get(0).getParentNode();
        
        String msg = FunctionDialogs.buildRemoveMessage(names);
        // The window drops the names only after the service succeeds; a failure shows an error.
        if (FunctionDialogs.confirmRemove(appWindow.getShell(), msg)) {
            appWindow.getMongoService().getFunctionService().removeFunctions(
            functionsFolder.getConnection(), functionsFolder.getDatabaseName(), names,
            () -> {
                appWindow.removeFunctions(
                    functionsFolder.getConnection(),
                    functionsFolder.getDatabaseName(),
                    names);
            }, e -> {
                Dialogs.showError(appWindow.getShell(), "Remove functions", "Failed to remove function(s).", e);
            });
        }
    }
    
    /**
     * Single selection of a users folder; the new user is added to the window only after OK.
     */
    private void editSelectedTablePermissions() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length != 1) {
            return;
        }
        UsersFolderNode usersFolder = (UsersFolderNode) selData[0];
        UserDialog dialog = new UserDialog(appWindow.getShell(), true,
                appWindow.getMongoService().getSettingsStore());
        dialog.setTarget(usersFolder.getConnection(), usersFolder.getDatabaseName());
        if (dialog.open() == Window.OK) {
            appWindow.addEntry(
                usersFolder.getConnection(),
                usersFolder.getDatabaseName(),
                dialog.getUser());
        }
    }
    
    /**
     * Opens the user dialog on one user; on OK the window entry is replaced under the user's old
     * name.
     */
    private void editSelectedUserPermissions() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length != 1) {
            return;
        }
        UserNode userNode = (UserNode) selData[0];
        UserDialog dialog = new UserDialog(appWindow.getShell(), false,
                appWindow.getMongoService().getSettingsStore());
        dialog.setTarget(userNode.getConnection(), userNode.getDatabaseName());
        dialog.setUser(userNode.getUser().copy());
        if (dialog.open() == Window.OK) {
            appWindow.updateEntry(
                userNode.getConnection(),
                userNode.getDatabaseName(),
                userNode.getName(),
                dialog.getUser());
        }
    }
    
    /**
     * Asks before dropping. Example: one user named reporter gives Drop user "reporter"?, and
     * three users give Drop 3 users?.
     */
    private void dropSelectedUsers() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length == 0) {
            return;
        }
        List<UserNode> users =
            Arrays.stream(selData)
            .map(UserNode.class::cast)
            .collect(Collectors.toList());
        List<DbUser> dbUsers = users.stream()
            .map(UserNode::getUser)
            .collect(Collectors.toList());
        
        String msg;
        if (dbUsers.size() == 1) {
            msg = "Drop user \"" + dbUsers.get(0).getName() + "\"?";
        } else {
            msg = "Drop " + dbUsers.size() + " users?";
        }
        
        if (!Dialogs.confirm(appWindow.getShell(), "Drop User", msg)) {
            return;
        }
        
        final Display display = appWindow.getShell().getDisplay();
        
        // The folder comes from the first user's parent, so all selected users are taken to share
        // it.
        UsersFolderNode usersFolder = (UsersFolderNode) users.get(0).getParentNode();
        appWindow.getMongoService().getSettingsStore().dropUsers(
            usersFolder.getConnection(),
            usersFolder.getDatabaseName(),
            dbUsers,
            r -> {
                appWindow.removeEntries(
                    usersFolder.getConnection(),
                    usersFolder.getDatabaseName(),
                    dbUsers.stream().map(DbUser::getName).collect(Collectors.toList()));
            },
            (r, user, e) -> {
                // Both callbacks run on the UI thread through display::asyncExec; on failure the
                // names are still removed from the window, and the failing user, when known, is
                // named in the error.
                appWindow.removeEntries(
                    usersFolder.getConnection(),
                    usersFolder.getDatabaseName(),
                    dbUsers.stream().map(DbUser::getName).collect(Collectors.toList()));
                String name = "";
                if (user != null) {
                    name = user.getName();
                }
                Dialogs.showError(appWindow.getShell(), "Drop Users", "Failed to drop user \""
                    + name + "\"", e);
            }, display::asyncExec);
    }
    
    /**
     * Single selection of a roles folder; the role is added to the window only after OK.
     */
    private void addNewRole() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length != 1) {
            return;
        }
        RolesFolderNode rolesFolder = (RolesFolderNode) selData[0];
        RoleDialog dlg = new RoleDialog(appWindow.getShell(),
            appWindow.getMongoService().getSettingsStore(), RoleDialogMode.ADD_NEW_2_6);
        dlg.setConnection(rolesFolder.getConnection());
        // A new role starts with an empty name in the folder's database and the USER type.
        DbRole role = new DbRole("", rolesFolder.getDatabaseName());
        role.setType(RoleType.USER);
        dlg.setRole(role);
        if (dlg.open() == Window.OK) {
            appWindow.addDocument(
                rolesFolder.getConnection(), rolesFolder.getDatabaseName(), dlg.getRole());
        }
    }
    
    private void editSelectedRole() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length != 1) {
            return;
        }
        RoleNode roleNode = (RoleNode) selData[0];
        DbRole role = roleNode.getRole();
        RoleDialogMode action;
        // Roles that are not USER roles open read-only.
        if (!role.getType().equals(RoleType.USER)) {
            action = RoleDialogMode.VIEW_2_6;
        } else {
            action = RoleDialogMode.EDIT_2_6;
        }
        RoleDialog dlg = new RoleDialog(appWindow.getShell(),
            appWindow.getMongoService().getSettingsStore(), action);
        dlg.setConnection(roleNode.getConnection());
        dlg.setRole(role);
        if (dlg.open() != Window.OK) {
            return;
        }
        // View mode writes nothing back, even after OK.
        if (action != RoleDialogMode.VIEW_2_6) {
            appWindow.updateDocument(
                roleNode.getConnection(), roleNode.getDatabaseName(),
                dlg.getRole());
        }
    }
    
    /**
     * Same flow as dropping users; both callbacks remove the names of the roles the store reports
     * back.
     */
    private void removeSelectedRoles() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length == 0) {
            return;
        }
        List<RoleNode> roles =
            Arrays.stream(selData)
            .map(RoleNode.class::cast)
            .collect(Collectors.toList());
        List<DbRole> dbRoles = roles.stream()
            .map(RoleNode::getRole)
            .collect(Collectors.toList());
        
        String msg;
        if (dbRoles.size() == 1) {
            msg = "Remove role \"" + dbRoles.get(0).getName() + "\"?";
        } else {
            msg = "Remove " + dbRoles.size() + " roles?";
        }
        
        if (!Dialogs.confirm(appWindow.getShell(), "Remove Roles", msg)) {
            return;
        }
        
        final Display display = appWindow.getShell().getDisplay();
        
        // The folder comes from the first role's parent, so all selected roles are taken to share
        // it.
        RolesFolderNode rolesFolder = (RolesFolderNode) roles.get(0).getParentNode();
        appWindow.getMongoService().getSettingsStore().dropRoles(
            rolesFolder.getConnection(),
            dbRoles,
            r -> {
                appWindow.removeDocuments(
                    rolesFolder.getConnection(),
                    rolesFolder.getDatabaseName(),
                    r.stream()
                        .map(DbRole::getName)
                        .collect(Collectors.toList()));
            },
            (r, failedRole, e) -> {
                appWindow.removeDocuments(
                    rolesFolder.getConnection(),
                    rolesFolder.getDatabaseName(),
                    r.stream()
                        .map(DbRole::getName)
                        .collect(Collectors.toList()));
                String name = "";
                if (failedRole != null) {
                    name = failedRole.getName();
                }
                Dialogs.showError(appWindow.getShell(), "Remove Roles", "Failed to remove role \""
                + name + "\"", e);
            }, display::asyncExec);
    }

    /**
     * Marks the first selected node active and files it under the group of its connection in the
     * active-items root.
     */
    final void activateSelected() {
        Object fs = getFirstSelected();
        if (!(fs instanceof TreeNode)) {
            return;
        }
        TreeNode node = (TreeNode) fs;
        node.setActive(true);
        // The root is taken from the first top-level row, which must hold an ActiveItemsNode.
        ActiveItemsNode root = (ActiveItemsNode) tree.getItem(0).getData();
        ConnectionNode connectionNode = node.getConnectionNode();
        // A node without a connection node is marked active but not grouped.
        if (connectionNode == null) {
            return;
        }
        ActiveItemsGroup group = null;
        for (ActiveItemsGroup t : (List<ActiveItemsGroup>) root.getGroups()) {
            if (t.getConnectionNode().equals(connectionNode)) {
                group = t;
                break;
            }
        }
        // A connection without a group gets a new one before the node is added.
        if (group == null) {
            group = new ActiveItemsGroup(root, connectionNode);
        }
        // The root and the connection rows are both refreshed so each shows the change.
        group.addNode(node);
        viewer.refresh(root, true);
        viewer.update(root, null);
        viewer.refresh(connectionNode, true);
        viewer.update(connectionNode, null);
    }
    
    /**
     * Reverse of activateSelected: a node without a group is only marked inactive.
     */
    final void deactivateSelected() {
        Object fs = getFirstSelected();
        if (!(fs instanceof TreeNode)) {
            return;
        }
        TreeNode node = (TreeNode) fs;
        node.setActive(false);
        ActiveItemsNode root = (ActiveItemsNode) tree.getItem(0).getData();
        ConnectionNode connectionNode = node.getConnectionNode();
        if (connectionNode == null) {
            return;
        }
        ActiveItemsGroup group = null;
        for (ActiveItemsGroup t : (List<ActiveItemsGroup>) root.getGroups()) {
            if (t.getConnectionNode().equals(connectionNode)) {
                group = t;
                break;
            }
        }
        if (group == null) {
            return;
        }
        group.removeNode(node);
        // The group is removed from the root once its last node goes.
        if (group.getNodes().isEmpty()) {
            root.removeGroup(group);
        }
        viewer.refresh(root, true);
        viewer.update(root, null);
        viewer.refresh(connectionNode, true);
        viewer.update(connectionNode, null);
    }
    
    /**
     * The dialog text depends on whether an alias exists.
     */
    void editAlias(boolean exists) {
        if (!AppInfo.checkFeature(appWindow.getShell(), EditionFeature.ITEM_ALIAS)) {
            return;
        }
        Object fs = getFirstSelected();
        if (fs instanceof TreeNode) {
            TreeNode item = (TreeNode) fs;
            InputDialog dlg = new AliasInputDialog(this, appWindow.getShell(),
                    exists ? "Edit Alias" : "Add Alias",
                    exists ? String.format(
                    "%s Alias for %s. Aliases are only saved locally.",
                    "Edit the", item.getName())
                    : String.format(
                    "%s Alias for %s. Aliases are only saved locally.",
                    "Add an", item.getName()), item);
            if (dlg.open() != Window.OK) {
                return;
            }
            // The entered alias is trimmed before it is stored; refreshNode then tells listeners
            // and redraws.
            String alias = dlg.getValue().trim();
            item.setAlias(alias);
            refreshNode(item);
        }
    }
    
    final void clearAlias() {
        if (!AppInfo.checkFeature(appWindow.getShell(), EditionFeature.ITEM_ALIAS)) {
            return;
        }
        Object fs = getFirstSelected();
        if (fs instanceof TreeNode) {
            TreeNode item = (TreeNode) fs;
            item.removeAlias();
            refreshNode(item);
        }
    }
    
    /**
     * Notifies nodeChanged listeners, disposes views that no longer find the node's database, then
     * refreshes the node, its labels and the whole viewer.
     */
    void refreshNode(TreeNode item) {
        itemChanged(item);
        // Only collections and databases lead to disposeViews, keyed by their database name.
        if (item instanceof CollectionNode) {
            CollectionNode collection = (CollectionNode) item;
            disposeViews(item.getConnection(), collection.getDatabase().getName());
        } else if (item instanceof DatabaseNode) {
            DatabaseNode database = (DatabaseNode) item;
            disposeViews(item.getConnection(), database.getName());
        }
        viewer.refresh(item, true);
        viewer.update(item, null);
        viewer.refresh();
    }
    
    /**
     * The note dialog names the node with its alias styled in.
     */
    void editNote(boolean exists) {
        if (!AppInfo.checkFeature(appWindow.getShell(), EditionFeature.ITEM_ANNOTATIONS)) {
            return;
        }
        Object fs = getFirstSelected();
        if (fs instanceof TreeNode) {
            TreeNode item = (TreeNode) fs;
            StyledString name = TextUtils.styledName(item.getName(), item.getAlias());
            NoteEditDialog dlg = new NoteEditDialog(appWindow.getShell(),
                    exists ? "Edit Note" : "Add Note",
                    exists ? new StyledString("Edit the Note for ").append(name) : new StyledString(
                    "Add a Note for ").append(name),
                    item.getAnnotation());
            if (dlg.open() != Window.OK) {
                return;
            }
            String note = dlg.getValue();
            // Only OK stores the note, and just this row is redrawn.
            item.setNote(note);
            viewer.refresh(item, true);
            viewer.update(item, null);
        }
    }
    
    /**
     * Removes the note of the first selected TreeNode and redraws that row.
     */
    final void clearNote() {
        if (!AppInfo.checkFeature(appWindow.getShell(), EditionFeature.ITEM_ANNOTATIONS)) {
            return;
        }
        Object fs = getFirstSelected();
        if (fs instanceof TreeNode) {
            TreeNode item = (TreeNode) fs;
            item.removeNote();
            viewer.refresh(item, true);
            viewer.update(item, null);
        }
    }
    
    final void noAction() {
    }
    
    /**
     * Gives other code the current clipboard object; the copy methods replace it, so a caller
     * holding it may keep an outdated one.
     */
    public DatabaseSelection getClipboard() {
        return clipboard;
    }
    
    /**
     * Null when the tree is disposed; otherwise the data of the selected rows in selection order,
     * possibly empty. Callers check both cases.
     */
    private Object[] getSelectedData() {
        if (tree.isDisposed()) {
            return null;
        }
        TreeItem[] selItems = tree.getSelection();
        if (selItems == null) {
            return null;
        }
        Object[] data = Arrays.stream(selItems).map(TreeItem::getData).toArray();
        return data;
    }
    
    /**
     * Never null: a disposed tree gives an empty list, and rows without a TreeNode are left out.
     */
    public List<TreeNode> getSelectedConnections() {
        if (tree.isDisposed()) {
            return new ArrayList<>();
        }
        TreeItem[] selItems = tree.getSelection();
        if (selItems == null) {
            return new ArrayList<>();
        }
        List<TreeNode> connections = new ArrayList<>();
        for (TreeItem item : selItems) {
            Object data = item.getData();
            if (data instanceof TreeNode) {
                connections.add((TreeNode) data);
            }
        }
        return connections;
    }
    
    /**
     * First node of any selection, or null when nothing is selected or the tree is disposed.
     */
    private Object getFirstSelected() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length == 0) {
            return null;
        }
        return selData[0];
    }
    
    /**
     * Null unless exactly one row is selected, so single-target actions do nothing on a
     * multi-selection.
     */
    private Object getSingleSelected() {
        Object[] selData = getSelectedData();
        if (selData == null || selData.length != 1) {
            return null;
        }
        return selData[0];
    }

    /**
     * The connection a tree node belongs to. Every item of this tree holds a ConnectionNode2.
     */
    private static Connection2 toConnection(Object data) {
        return ((ConnectionNode2) data).getConnection();
    }

    /**
     * The connection of the first selected node, connected first when it is not; null when nothing
     * is selected or the connect fails. show also shows the connection once connected.
     */
    public Connection2 connectSelected(boolean show) {
        Object selected = getFirstSelected();
        if (!(selected instanceof ConnectionNode2)) {
            return null;
        }
        // Looked up by connection id; the service is asked to connect when needed.
        return appWindow.getMongoService().connectIfNeeded(toConnection(selected).getId(), true, show);
    }

    /**
     * The root node of the given connection, or null when the tree does not show it.
     */
    public ConnectionNode getConnectionNode(Connection2 connection) {
        TreeItem item = findConnectionItem(connection.getId());
        return item == null ? null : (ConnectionNode) item.getData();
    }

    /**
     * True when the first selected node belongs to a connection that is connected, so commands
     * that need a server session can run on it.
     */
    public boolean isSessionActive() {
        Object selected = getFirstSelected();
        // Only the first selected node is checked.
        return selected instanceof ConnectionNode2 && toConnection(selected).isConnected();
    }

    /**
     * Gives the window the toolbar and menu state of the tree when the tree takes the focus.
     */
    void onFocusGained() {
        // Sends the connection notice whatever node is selected.
        appWindow.onConnectionSelected(tree.getShell());
    }

    /**
     * Opens the preferences dialog on the tree's shell with no page chosen.
     */
    void showPreferences() {
        PreferencesDialogs.open(tree.getShell(), null);
    }

    /**
     * Hides the tree when it is shown and shows it again when hidden; a hidden tree takes no room
     * in its parent's layout.
     */
    void toggleTree() {
        boolean visible = !tree.getVisible();
        tree.setVisible(visible);
        // A GridData layout with exclude set is skipped by the layout, so the hidden tree leaves
        // no gap.
        if (tree.getLayoutData() instanceof GridData) {
            ((GridData) tree.getLayoutData()).exclude = !visible;
        }
        updateLayout();
    }
    
    /**
     * Counts distinct connections among TreeNode rows; other rows are ignored. Example: two
     * collections of one connection give 1, so true; an empty selection gives 0, also true.
     */
    private boolean allSameConnection(Object[] selection) {
        return Arrays.stream(selection)
            .filter(d -> d instanceof TreeNode)
            .map(d -> ((TreeNode) d).getConnection())
            .distinct()
            .count() <= 1;
    }
    
    /**
     * True when no selected node's server key matches the server of a database on the clipboard.
     */
    private boolean noneAlreadyCopied(Object[] selection) {
        Set copyParents = (Set) clipboard.collections.stream()
            .map(d -> d.getConnection().getServerKey())
            .collect(Collectors.toSet());
        
        return Arrays.stream(selection)
            .filter(d -> d instanceof TreeNode)
            .map(d -> ((TreeNode) d).getConnection().getServerKey())
            .noneMatch(copyParents::contains);
    }
    
    /**
     * Only nodes below a database count; databases and servers in the selection are ignored, so
     * zero or one distinct database gives true.
     */
    private boolean allSameDatabase(Object[] selection) {
        return Arrays.stream(selection)
            .filter(d -> d instanceof DatabaseChildNode)
            .map(d -> ((DatabaseChildNode) d).getDatabase())
            .distinct()
            .count() <= 1;
    }
    
    /** The tree's node of the connection, or null while the tree does not show it. */
    public ConnectionNode findConnectionNode(Connection2 connection) {
        TreeItem item = findConnectionItem(connection.getConfig().getId());
        // Matches by the connection's config id among top-level rows only.
        return item != null && item.getData() instanceof ConnectionNode node ? node : null;
    }

    public Connection2 findConnection(UUID connectionId) {
        TreeItem item = findConnectionItem(connectionId);
        if (item != null && item.getData() instanceof ConnectionNode) {
            return ((ConnectionNode) item.getData()).getConnection();
        }
        return null;
    }

    /**
     * Searches top-level rows only and matches on the connection's config id; a disposed tree
     * gives null.
     */
    private TreeItem findConnectionItem(UUID connectionId) {
        Tree tree = getTreeControl();
        if (WidgetUtils.isDisposed(tree)) {
            return null;
        }
        for (TreeItem item : tree.getItems()) {
            Object data = item.getData();
            if (data instanceof ConnectionNode) {
                ConnectionNode connectionNode = (ConnectionNode) data;
                if (connectionNode.getConnection().getConfig().getId().equals(connectionId)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The view always reports that it can be selected.
     */
    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * Same text as CONNECTIONS_TREE_ID, the key saved state is stored under.
     */
    @Override
    public String getId() {
        return "OpenConnectionsTree";
    }
    
    /**
     * The raw SWT selection, including rows whose data is not a TreeNode.
     */
    public TreeItem[] getSelectedItems() {
        return getTreeControl().getSelection();
    }

    /**
     * Reads the SWT selection directly, so rows without a TreeNode also count.
     */
    public boolean hasSelection() {
        return getSelectedItems().length > 0;
    }

    /**
     * A new list, so the caller may change it without touching the tree.
     */
    public List<t3.utils.tree.NavigatorNode> getSelectedNodes() {
        return new ArrayList<>(getSelectedConnections());
    }

    /** Selects the node, or clears the selection for null, and scrolls it into view when asked. */
    public void select(Object node, boolean reveal) {
        // A null node clears the selection; reveal scrolls the selected node into view.
        viewer.setSelection(node == null ? StructuredSelection.EMPTY : new StructuredSelection(node), reveal);
    }

    /** The database of that name under the connection's node, or null when the tree holds none. */
    public DatabaseNode findDatabaseNode(Connection2 connection, String databaseName) {
        // Stops at the first top-level connection equal to the given one, even when it has no
        // database of that name.
        for (TreeItem item : getTreeControl().getItems()) {
            if (item.getData() instanceof ConnectionNode node && node.getConnection().equals(connection)) {
                return node.findDatabase(databaseName);
            }
        }
        return null;
    }

    /**
     * Selects and reveals the database; a missing one clears the selection.
     */
    public void selectDatabase(Connection2 connection, String databaseName) {
        select(findDatabaseNode(connection, databaseName), true);
    }

    /** Selects the data source, or its database when there is none. */
    public void selectNode(Connection2 connection, DatabaseNode database, NamedDataSource dataSource, String type) {
        select(dataSource != null ? dataSource : database, true);
    }

    /** Redraws the node with its children and scrolls it into view; null is ignored. */
    public void revealNode(ConnectionNode2 node) {
        if (node != null) {
            viewer.refresh(node, true);
            viewer.reveal(node);
        }
    }

    /** The indexes are read with the database's collections, so the database is read again. */
    public void refreshIndexes(Connection2 connection, String databaseName) {
        DatabaseNode database = findDatabaseNode(connection, databaseName);
        if (database != null) {
            refreshDatabase(database);
        }
    }

    /** Whether the tree offers actions that change the server's data. */
    public boolean isEditable() {
        return editable;
    }

    /**
     * Only stores the flag; nothing in this class reacts to a change.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Reloads the documents tab shown in the pane, or else the node selected in the tree. */
    public void reload(FocusableControl pane) {
        // A pane showing an ArchiveSourcePage refreshes that page; any other pane, or none,
        // refreshes the node selected in the tree.
        t3.utils.widgets.tabs.ItemHandler handler = pane == null ? null : pane.getActiveHandler();
        if (handler instanceof t3.utils.collectionview.ArchiveSourcePage page) {
            page.refresh();
        } else {
            refreshSelectedNode();
        }
    }

    /** True where the indexes include a system index, such as _id, which cannot be dropped or hidden. */
    public static boolean isInvalidSelection(List<IndexNode> indexes) {
        return indexes.stream().anyMatch(IndexNode::isSystem);
    }

    /** True while the tree itself holds the keyboard focus. */
    public boolean isFocused() {
        return !tree.isDisposed() && tree.isFocusControl();
    }

    /**
     * Builds a fresh state from the current rows every time.
     */
    public final TreeState createState() {
        TreeState state = new TreeState();
        saveState(state);
        return state;
    }

    /**
     * Writes one map per top-level connection row: the node's serialized form plus its expanded
     * flag, stored as a list under connectionNodes. restoreState reads the same keys back.
     */
    public void saveState(TreeState memento) {
        List list = new ArrayList();
        for (TreeItem item : getTreeControl().getItems()) {
            if (item.getData() instanceof ConnectionNode) {
                ConnectionNode data = (ConnectionNode) item.getData();
                PropertyMap nodeMemento = new PropertyMap(data.serialize(memento));
                nodeMemento.put("expanded", item.getExpanded());
                list.add(nodeMemento.toMap());
            }
        }
        memento.put("connectionNodes", list);
    }

    public void restoreState(TreeState memento) {
        // The memento must hold connectionNodes, and each entry must carry the expanded key
        // saveState writes; unboxing a missing value throws.
        List<Map<String, Object>> list = (List<Map<String, Object>>) memento.get("connectionNodes");
        list.stream()
            .map(PropertyMap::new)
            .forEach(h -> {
                // Each node is restored on the UI thread, since it touches the viewer.
                WidgetUtils.runInUi(() -> {
                    ArgumentMap args = new ArgumentMap();
                    ConnectionNode connectionNode = (ConnectionNode) StatePersistable.restore(ConnectionNode.class, h.toMap(), args);
                    if (connectionNode != null) {
                        // The restored node joins the service's nodes before it is expanded or
                        // connected.
                        appWindow.getMongoService().getNodes().add(connectionNode);

                        if ((Boolean) h.get("expanded")) {
                            // Expansion is posted for later so the viewer already shows the node
                            // when it is expanded.
                            WidgetUtils.asyncExec(getTreeControl(), () -> {
                                viewer.setExpandedState(connectionNode, true);
                            });
                        }

                        UUID connectionId = connectionNode.getConnection().getId();
                        // Connection is started in the background, with false passed for its
                        // second option.
                        appWindow.getMongoService().connectAsync(connectionId, false);
                    }
                    // The view is refreshed after every entry, with focus on the tree.
                    refreshView(true);
                });
            });
    }

    /**
     * The state is created new on each call from the current tree rows.
     */
    @Override
    public DocumentNode getState() {
        return createState();
    }
}
