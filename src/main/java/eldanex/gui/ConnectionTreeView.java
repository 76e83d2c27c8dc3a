package eldanex.gui;

import static t3.utils.actions.ActionId.*;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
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
import app.utils.Feature;
import app.utils.ObjectDragSource;
import app.utils.Platform;
import t3.utils.actions.ActionBindings;
import t3.utils.actions.KeyListenerFactory;
import app.utils.connman.Connection2;
import app.utils.gui.Tooltip;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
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
import t3.utils.tree.IndexesNode;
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

public final class ConnectionTreeView extends AbstractTreeView implements RestorableComponent {

    /**
     * Key used both to look up saved state in getInstance and to identify this component.
     */
    private static final String CONNECTIONS_TREE_ID = "OpenConnectionsTree";

    /**
     * Holds the items from the last copy; pasteItems reads its lists according to the paste
     * target.
     */
    private DatabaseSelection clipboard = new DatabaseSelection();

    /**
     * The connection whose stats popup is open, or null when no popup is shown.
     */
    private ConnectionNode2 statsItem = null;

    Tooltip statsPopup = null;

    private final String edition = AppSettings.getInstance().getValue(ToolbarSetting.GlobalToolbar);

    /**
     * The appWindow to notify.
     */
    final TabOpener appWindow;

    /**
     * A dark theme uses one icon on every platform. Otherwise Mac gets its own variant and every
     * other platform gets the Win variant.
     */
    Image annotationIcon = IconFactory.getImage(Theme.CURRENT.isDark() ?
            IconName.ElementAnnotation : Platform.isMac() ?
            IconName.ElementAnnotationMac : IconName.ElementAnnotationWin);

    /**
     * Taken once and reused by the PaintItem listener for vertical centering.
     */
    Rectangle annotationBounds = annotationIcon.getBounds();

    /**
     * Linked sets keep insertion order and ignore duplicate listeners.
     */
    private Set<ConnectionTreeListener> activeNodes = new LinkedHashSet<>();

    private Set<ConnectionTreeListener> pendingNodes = new LinkedHashSet<>();

    private Set<ConnectionTreeListener> queryListeners = new LinkedHashSet<>();

    private final Set<ConnectionTreeListener> listeners = new LinkedHashSet<>();

    
    /**
     * A listener is added to both queryListeners and listeners; unregister removes it from both
     * again.
     */
    public void register(ConnectionTreeListener listener) {
        queryListeners.add(listener);
        listeners.add(listener);
    }

    
    /**
     * Activation and the pending mark are tracked separately from registration and do not require
     * it.
     */
    public void activate(ConnectionTreeListener listener) {
        activeNodes.add(listener);
    }

    
    public void markPending(ConnectionTreeListener listener) {
        pendingNodes.add(listener);
    }

    
    public void deactivate(ConnectionTreeListener listener) {
        activeNodes.remove(listener);
    }

    
    public void unmarkPending(ConnectionTreeListener listener) {
        pendingNodes.remove(listener);
    }

    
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
        DocumentNode documentNode = StateRegistry.getInstance().find(CONNECTIONS_TREE_ID);
        ArgumentMap args = new ArgumentMap("parent", parent, "appWindow", appWindow);

        // Restoring goes through the private (ViewState, ArgumentMap) constructor, which reads the
        // same "parent" and "appWindow" keys built above, so the key names must stay in step.
        ConnectionTreeView view = (ConnectionTreeView) RestorableComponent.restore(ConnectionTreeView.class, documentNode, args);
        if(view == null) {
            view = new ConnectionTreeView(parent, appWindow);
            // Registered only when nothing could be restored.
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
        super(parent);
        tree.setData("@@_3T_COMPONENT_ID_@@", "OPEN_CONNECTIONS_TREE");
        this.appWindow = appWindow;
        ActionBindings lacu = createActions();
        KeyListenerFactory.install(tree, lacu);

        tree.addTreeListener(new TreeExpandListener(this));

        TreeMouseListener listener = new TreeMouseListener(this);

        tree.addMouseListener(listener);
        tree.addFocusListener(new FocusGainedListener(this));

        SelectionListener selectionListener = new OwnerRefreshAndSyncListener(this);

        tree.addSelectionListener(selectionListener);
        tree.addMouseTrackListener(new TreeMouseTrackListener(this));
        // Closes the stats popup as soon as the pointer leaves the row of statsItem, including
        // moving over empty space where no item is hit.
        tree.addMouseMoveListener(e -> {
            TreeItem node = tree.getItem(new Point(e.x, e.y));
            Object user = node == null ? null : node.getData();
            if (statsItem != user) {
                closeStats();
            }
        });
        // Drags offer copy and move as plain text. The dragged data comes from
        // getSelectedConnections.
        int operations = DND.DROP_COPY | DND.DROP_MOVE;
        Transfer[] transferTypes = new Transfer[]{TextTransfer.getInstance()};

        treeViewer.addDragSupport(operations, transferTypes,
                new ObjectDragSource(DragDataRegistry.TREE_ITEMS, this::getSelectedConnections));
        tree.addListener(SWT.PaintItem, event -> {
            Object data = event.item.getData();
            if (data instanceof ConnectionNode2 && ((ConnectionNode2) data).getAnnotation() != null) {
                // The icon is drawn just past the right edge of the item's painted area, with an
                // extra 15 px on Linux.
                int x = event.x + event.width + (Platform.isLinux() ? 15 : 0);
                // Centers the icon vertically in the row. For example, a row height of 20 and an
                // icon height of 16 gives an offset of 2. Math.max keeps a taller icon from
                // starting above the row.
                int y = event.y + Math.max(0, (event.height - annotationBounds.height) / 2);
                event.gc.drawImage(annotationIcon, x, y);
            }
        });

        // On Mac the popup is closed whenever the tree scrolls, by scrollbar or by wheel.
        if (Platform.isMac()) {
            // hide tooltip on scroll
            ScrollBar verticalBar = tree.getVerticalBar();
            if (verticalBar != null) {
                verticalBar.addListener(SWT.Selection, this::onScroll);
            }
            ScrollBar horizontalBar = tree.getHorizontalBar();
            if (horizontalBar != null) {
                horizontalBar.addListener(SWT.Selection, this::onScroll);
            }
            tree.addListener(SWT.MouseWheel, this::onScroll);
        }

        // Called after all listeners are installed so the window's actions reflect the new tree.
        appWindow.refreshActions();
    }

    private void onScroll(Event e) {
        closeStats();
        tree.redraw();
    }

    private ActionBindings createActions() {
        ActionBindings lacu = new ActionBindings();

        // drop actions
        lacu.bind(MAIN_MENU_COLLECTION_DROP).when(() -> getFirstSelected() instanceof CollectionNode).perform(appWindow::removeSelectedCollections);
        lacu.bind(MAIN_MENU_COLLECTION_DROP).when(() -> getFirstSelected() instanceof TableDataSource).perform(appWindow::removeSelectedDatabases);
        lacu.bind(MAIN_MENU_DATABASE_DROP).when(() -> getFirstSelected() instanceof DatabaseNode).perform(appWindow::copySelected);
        lacu.bind(MAIN_MENU_INDEX_DROP).when(() -> getFirstSelected() instanceof IndexNode).perform(appWindow::deleteSelected);
        lacu.bind(MAIN_MENU_GRIDFS_DROP).when(() -> getFirstSelected() instanceof BucketNode).perform(appWindow::dropSelectedBuckets);
        // clear collection
        lacu.bind(MAIN_MENU_COLLECTION_CLEAR).perform(this::clearCollection);

        lacu.bind(CONNECTION_TREE_REFRESH_ALL).perform(this::collapseItem);
        // Refreshes the first applicable level, in the order connection, database, collection,
        // folder. If none applies, nothing happens.
        lacu.bind(CONNECTION_TREE_REFRESH_SELECTED_ITEM).perform(() -> {
            MenuState state = getDetailsPage();
            if (state.canRefreshConnection) {
                expandItem();
            } else if (state.canRefreshDatabase) {
                refreshDatabase();
            } else if (state.canRefreshCollection) {
                refreshCollection();
            } else if (state.canRefreshFolder) {
                refreshFolder();
            }
        });
        lacu.bind(MAIN_MENU_DATABASE_COPY_DATABASES)
                .when(() -> getFirstSelected() instanceof DatabaseNode && getDatabaseMenuState().canCopyDatabases)
                .perform(this::copyDatabases);
        lacu.bind(MAIN_MENU_COLLECTION_COPY).when(() -> getFirstSelected() instanceof CollectionsFolder && getDatabaseMenuState2().canCopy).perform(this::copyCollectionGroup);
        lacu.bind(MAIN_MENU_GRIDFS_COPY).when(() -> getFirstSelected() instanceof BucketsFolder && getBucketsMenuState().canCopy).perform(this::copyBucketGroup);
        lacu.bind(MAIN_MENU_COLLECTION_COPY).when(() -> getFirstSelected() instanceof ViewsFolder && getViewsMenuState().canCopy).perform(this::showCopyViewsHelp);
        lacu.bind(MAIN_MENU_COLLECTION_COPY).when(() -> getFirstSelected() instanceof SystemCollectionNode && getIndexMenuState().canCopy).perform(this::copySystemCollections);
        lacu.bind(MAIN_MENU_COLLECTION_COPY).when(() -> getFirstSelected() instanceof CollectionNode && getCollectionMenuState().canCopy).perform(this::copyCollections);
        lacu.bind(MAIN_MENU_COLLECTION_COPY).when(() -> getFirstSelected() instanceof TableDataSource && getCollectionViewMenuState().canCopy).perform(this::copyViews);
        lacu.bind(MAIN_MENU_INDEX_COPY).when(() -> getFirstSelected() instanceof IndexNode && getDocumentMenuState().canCopy).perform(this::copyIndexes);
        lacu.bind(MAIN_MENU_GRIDFS_COPY).when(() -> getFirstSelected() instanceof BucketNode && getAggregationMenuState().canCopy).perform(this::copyBuckets);
        lacu.bind(CONNECTION_TREE_COPY_NAME).perform(this::copyItemNames);
        lacu.bind(MAIN_MENU_DATABASE_PASTE_DATABASES).perform(this::pasteItems);

        lacu.bind(CONNECTION_TREE_DISCONNECT).perform(this::refreshState);

        lacu.bind(GENERAL_EXPAND).perform(() -> ViewerSelectionUtil.expand(treeViewer, false));
        lacu.bind(GENERAL_EXPAND_RECURSIVELY).perform(() -> ViewerSelectionUtil.expand(treeViewer, true));
        lacu.bind(GENERAL_COLLAPSE).perform(() -> ViewerSelectionUtil.collapse(treeViewer, false));
        lacu.bind(GENERAL_COLLAPSE_RECURSIVELY).perform(() -> ViewerSelectionUtil.collapse(treeViewer, true));

        // edit indexes
        lacu.bind(MAIN_MENU_INDEX_EDIT).when(() -> getFirstSelected() instanceof IndexNode).perform(appWindow::openIndexEdit);

        return lacu;
    }

    /**
     * Builds the widget through the main constructor first, so restoreState always runs on a fully
     * wired tree.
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
        // Unchecked cast. An element that is not an IndexNode throws ClassCastException. An empty
        // list gives false.
        for (IndexNode c : (List<IndexNode>) list) {
            if (c.isFlagged())
                return true;
        }
        return false;
    }

    /**
     * Does nothing for a disposed or empty menu. Otherwise the first item becomes the default.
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
        treeViewer.refresh();
        if (focus) {
            treeViewer.getTree().setFocus();
        }
        openAndRefresh();
        updateToolbar();
    }

    //open shell stats
    private void onMouseClick(MouseEvent e) {
        // A click on empty space closes any open popup. A click on the node already showing stats
        // keeps it open.
        TreeItem node = tree.getItem(new Point(e.x, e.y));
        if (node == null) {
            if (statsItem != null) {
                closeStats();
            }
            return;
        }
        Object user = node.getData();
        if (statsItem == user) {
            return;
        }
        closeStats();

        if (user instanceof ConnectionNode2) {
            ConnectionNode2 conn = (ConnectionNode2) user;
            if (conn.hasStats()) {
                // remember focus
                Control editorFocus = tree.getDisplay().getFocusControl();

                // show popup
                statsItem = conn;
                // The refresh callback forces a reload. The close callback clears statsItem and
                // statsPopup, which is the only place they are reset, so the next click opens a
                // fresh popup.
                statsPopup = new Tooltip(
                        tree.toDisplay(e.x, e.y),
                        tree.getShell(),
                        tree, () -> refreshStats(true),
                        () -> {
                            statsItem = null;
                            statsPopup = null;
                        }, true, true, null);
                // Placeholder shown until loadStats delivers the text.
                statsPopup.setText("Retrieving stats ...");
                statsPopup.setVisible(true);
                refreshStats(false);

                // on Linux, give focus back to the previously focused control
                if (Platform.isLinux() && editorFocus != null) {
                    // Deferred so that the focus change happens after the popup has opened.
                    WidgetUtils.runLater(editorFocus, (Runnable) editorFocus::setFocus);
                }
            }
        }
    }

    /**
     * Reads statsItem without a null check, so it must only run while a popup is open. The popup
     * is captured in tt so that a late result for a replaced popup is dropped.
     */
    private void refreshStats(boolean force) {
        Tooltip tt = statsPopup;
        statsItem.loadStats((Consumer<StyledString>) text -> {
            if (tree.isDisposed())
                return;
            // go back to UI thread
            tree.getDisplay().asyncExec(() -> {
                if (statsPopup != tt) {
                    // tooltip has been replaced.
                    return;
                }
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
        // Does not null the fields itself; that happens in the popup's close callback set up in
        // onMouseClick.
        if (statsPopup != null) {
            statsPopup.close();
        }
    }

    /**
     * Paste items to the selected server, database, or collection.
     */
    public void pasteItems() {
        if (!AppInfo.checkFeature(tree.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        // Logged once the feature check passes, even when nothing is selected or nothing ends up
        // pasted.
        Telemetry.INSTANCE.logCopyAndPasteItemBetweenConnections();
        Object node = getFirstSelected();
        if (node == null) {
            return;
        }

        // Dispatches on the type of the first selected node. Each branch checks its own menu
        // state's canPaste first. Clipboard contents that a branch does not accept are silently
        // ignored.
        if (node instanceof ConnectionNode) {

            if (!getStoredFunctionsMenuState().canPaste)
                return;

            ConnectionNode conn = (ConnectionNode) node;
            if (clipboard.hasCollections()) {
                // Check if needs to display warning about users and roles copy
                boolean needsWarningToBeShown = false;
                // One database with users on the source, or on the same-named database of the
                // target, is enough to show the warning. The loop stops at the first hit. Each
                // check is a separate users lookup.
                for (DatabaseNode databaseNode : (LinkedList<DatabaseNode>) clipboard.collections) {
                    boolean hasUsersFrom = hasUsers(databaseNode.getConnection(), databaseNode.getName());
                    boolean hasUsersInto = hasUsers(conn.getConnection(), databaseNode.getName());
                    if (hasUsersFrom || hasUsersInto) {
                        needsWarningToBeShown = true;
                        break;
                    }
                }
                if (needsWarningToBeShown) {
                    if (!Dialogs.confirm(appWindow.getShell(), "Copy Databases", "Please note that users and roles will not be copied.", "CopyDataBasesBetweenServersWithoutUsersAndRoles"))
                        return;
                }
                appWindow.copyDatabases(conn, clipboard.collections);
            } else if (clipboard.hasCollectionList()) {
                appWindow.copyCollections(clipboard.collectionList, conn);
            }
        } else if (node instanceof DatabaseNode) {
            DatabaseNode db = (DatabaseNode) node;

            if (!getDatabaseMenuState().canPaste)
                return;

            if (clipboard.hasCollections()) {
                // Only the first database in the clipboard is used when pasting onto a database.
                appWindow.startCopyCollections((DatabaseNode) clipboard.collections.getFirst(), db, LazyHolder.absent());
            } else if (clipboard.hasCollectionList()) {
                appWindow.startCopyCollections(clipboard.collectionList, null, db);
            } else if (clipboard.hasBuckets()) {
                pasteGridFsFiles(db);
            } else if (clipboard.hasViews()) {
                appWindow.startCopyCollections(null, clipboard.views, db);
            } else if (clipboard.hasSystemCollections()) {
                appWindow.startCopyCollections(clipboard.systemCollections, null, db);
            }
        } else if (node instanceof CollectionsFolder) {
            DatabaseNode db = ((CollectionsFolder) node).getDatabase();

            if (!getDatabaseMenuState2().canPaste)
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
            CollectionNode collection = (CollectionNode) node;

            if (!getCollectionMenuState().canPaste)
                return;

            // Copied indexes take precedence over copied collections when pasting onto a
            // collection.
            if (clipboard.hasIndexes()) {
                List indexes = clipboard.indexes;
                // The target's existing index names are passed along with the connection, database
                // and collection.
                appWindow.copyIndexes(indexes, new ServerContext(collection.getConnection(), collection.getDatabaseName(), collection.getName(),
                        appWindow.listIndexNames(collection)));
                Telemetry.INSTANCE.logIndexPaste();
                ViewerSelectionUtil.expand(treeViewer, false);
            } else {
                appWindow.copyCollectionWithChecks(clipboard.collectionList, collection);
            }
        } else if (node instanceof IndexesNode) {
            CollectionNode collection = ((IndexesNode) node).getCollection();

            if (!getIndexMenuState2().canPaste)
                return;

            if (clipboard.hasIndexes()) {
                List indexes = clipboard.indexes;
                appWindow.copyIndexes(indexes, new ServerContext(collection.getConnection(), collection.getDatabaseName(), collection.getName(),
                        appWindow.listIndexNames(collection)));
                Telemetry.INSTANCE.logIndexPaste();
            } else {
                appWindow.copyCollectionWithChecks(clipboard.collectionList, collection);
                ViewerSelectionUtil.expand(treeViewer, false);
            }
        }
    }


    /**
     * A null connection or name, or any failure while listing users, counts as "no users". A
     * failing lookup therefore suppresses the copy warning.
     */
    private boolean hasUsers(Connection2 conn, String databaseName) {
        if (conn == null || databaseName == null)
            return false;

        try {
            List users = appWindow.getMongoService().users().listUsers(conn, databaseName);
            return users != null && !users.isEmpty();
        } catch (Exception e) {
            Logger.error(String.format("Get users from [%s] connection, [%s] database.\n", conn, databaseName) + e);
            return false;
        }
    }

    /**
     * A GridFS bucket is copied as its two backing collections. For example, bucket "fs" becomes
     * "fs.files" and "fs.chunks". Buckets missing either one are skipped, and nothing is started
     * if no bucket is complete.
     */
    private void pasteGridFsFiles(DatabaseNode db) {
        List<CollectionNode> collections = new ArrayList<>();
        for (BucketNode bucket : (List<BucketNode>) clipboard.buckets) {
            CollectionNode files = bucket.getDatabase().findCollection(bucket.getName() + ".files");
            CollectionNode chunks = bucket.getDatabase().findCollection(bucket.getName() + ".chunks");
            if (files != null && chunks != null) {
                collections.add(files);
                collections.add(chunks);
            }
        }
        if (!collections.isEmpty()) {
            appWindow.startCopyCollections(collections, null, db);
        }
    }
    
    /**
     * Clears the selected collection.
     */
    private void clearCollection() {
        // Acts only when the first selected node is a collection.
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
        // Returns a view only for a system.js collection or a functions folder or node. Every
        // other selection gives null.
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
        final Object obj = getFirstSelected();
        if (obj == null)
            return;
        openObject(obj);
    }

    @Override
    protected void openObject(Object obj) {
        // The checks run in order, so an earlier instanceof branch wins over a later one for the
        // same object. Branches that do not return fall through to the IntelliShell at the end.
        if (obj == null) {
            return;
        }
        if (obj instanceof SystemCollectionNode) {
            int choice;
            SystemCollectionNode systemCollection = (SystemCollectionNode) obj;

            if (systemCollection.isSystemJs()) {
                appWindow.openStoredFunctions(obj);
                return;
            }
            // Choice 0 opens the dedicated tab. Choice 1 falls through to open the collection
            // directly. Any other result, such as cancel or closing the dialog, returns without
            // opening anything.
            if (systemCollection.isSystemUsers() && AppInfo.isFeatureEnabled(Feature.USERS_TAB)) {
                choice = Dialogs.choose(tree.getShell(), "User Management",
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
            } else if (systemCollection.isSystemRoles() && AppInfo.isFeatureEnabled(Feature.ROLES_TAB)) {
                choice = Dialogs.choose(tree.getShell(), "Role Management",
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
            // If the collection cannot be opened, control falls through to opening an IntelliShell
            // for it.
            if (tryOpen(systemCollection)) {
                return;
            }

        } else if (obj instanceof CollectionNode) {
            if (tryOpen((CollectionNode) obj)) {
                return;
            }

        } else if (obj instanceof TableDataSource) {
            if (tryOpen((TableDataSource) obj)) {
                return;
            }

        } else if (obj instanceof DatabaseNode ||
                obj instanceof ConnectionNode ||
                obj instanceof GroupNode ||
                obj instanceof FolderNode) {
            // Container nodes are only expanded, never opened.
            treeViewer.setExpandedState(obj, true);
            return;

        } else if (obj instanceof IndexNode) {
            appWindow.openIndexFor(obj);
            return;

        } else if (obj instanceof IndexesNode) {
            appWindow.openIndexManager(obj);
            return;

        } else if (obj instanceof StoredFunctionNode) {
            StoredFunctionNode function = (StoredFunctionNode) obj;
            appWindow.openStoredFunctions(function.getOwner());
            return;

        } else if (obj instanceof ShellNode) {
            openIntelliShellForNode(obj);
            return;
        } else if (obj instanceof BucketNode && AppInfo.isFeatureEnabled(Feature.GRIDFS_TAB)) {
            openNode(obj);
            return;
        } else if (obj instanceof FunctionsNode) {
            removeSelectedItems();
            return;
        } else if (obj instanceof CollectionNode2 && AppInfo.isFeatureEnabled(Feature.USERS_TAB)) {
            appWindow.openUsersTabForSelection();
            return;
        } else if (obj instanceof RolesNode && AppInfo.isFeatureEnabled(Feature.ROLES_TAB)) {
            appWindow.openRolesTabForSelection();
            return;
        } else if (obj instanceof InfoNode) {
            return;
        }
        // Fallback for every node not handled above, including feature-gated nodes whose feature
        // is disabled.
        openIntelliShellForNode(obj);
    }

}
