package eldanex.gui;

import com.google.common.base.Strings;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;
import t3.eldanex.gui.admin.RolesTab;
import t3.eldanex.gui.admin.UsersTab;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import t3.eldanex.gui.collectionhistory.CollectionViewer;
import t3.eldanex.gui.indexmanager.IndexManagerTab;
import t3.eldanex.gui.navigator.Navigator;
import t3.eldanex.gui.profiler.QueryProfilerTab;
import t3.eldanex.gui.actions.BookmarkTab;
import t3.eldanex.gui.tabs2.BaseTab;
import t3.eldanex.gui.stats.StatsTab;
import t3.eldanex.gui.validator.ValidationInfo;
import t3.eldanex.gui.validator.ValidatorDialog;
import eldanex.mongodb.app.AppController;
import t3.storage.common.errors.StoreException;
import t3.tasks.gui.TasksTab;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import t3.utils.components.UiComponent;
import app.utils.connman.Connection;
import app.utils.connman.IndexSpec;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.VersionDialog;
import t3.utils.query.model.DocsQuery;
import t3.utils.query.model.ParsedQuery;
import t3.utils.settings.AppSettings;
import t3.utils.telemetry.Telemetry;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.RoleNode;
import t3.utils.tree.UserNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.folders.CollectionContainer;
import t3.utils.tree.folders.DocumentContainer;
import t3.utils.tree.folders.ItemContainer;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.EditorTab;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.Workbench;

/**
 * TabOpener decides what tabs to open.
 */
public final class TabOpener implements UiComponent {

    final Shell shell;

    private AppController appService;

    private Workbench workbench;

    /** Connection navigator in the left-hand pane */
    Navigator navigator;

    private boolean busy;

    /* Editor */

    // [ Collection View (FindTab), Reference View ]

    public FindTab openCollectionView(DocsQuery query) {

        if (!AppInfo.checkFeature(getShell(), EditionFeature.COLLECTION_TAB)) return null;
        Telemetry.INSTANCE.logOpenedCollectionView();

        // The tab is always opened fresh; when the query is a ParsedQuery its parts are copied
        // into the tab, and a null projection or sort becomes an empty JSON document.
        final FindTab findTab = openFindTab(query.getDatabaseName(), query.getCollectionName(), query.getConnection());

        if (query instanceof ParsedQuery) {

            ParsedQuery parsedQuery = (ParsedQuery) query;

            findTab.setQuery(parsedQuery.getQuery());
            findTab.setProjection(parsedQuery.getProjection() != null ? parsedQuery.getProjection().toJson() : new Document().toJson());
            findTab.setSkip(parsedQuery.getSkip());
            findTab.setSort(parsedQuery.getSort() != null ? parsedQuery.getSort().toJson() : new Document().toJson());
            findTab.setLimit(parsedQuery.getLimit());
            findTab.setOptions(parsedQuery.getOptions());

            // View state is restored last so it applies to a tab that already holds the query
            // fields.
            if (null != parsedQuery.getViewState()) {
                findTab.restoreViewState(parsedQuery.getViewState());
            }
        }

        return findTab;
    }

    public CollectionTab openCollectionTab(Connection mpd, String collectionName, IndexSpec indexSpec) {
        return openCollectionTabIn(workbench, mpd, collectionName, indexSpec);
    }

    CollectionTab openCollectionTabIn(Editor editor, Connection mpd, String collectionName, IndexSpec indexSpec) {

        if (!AppInfo.checkFeature(getShell(), EditionFeature.COLLECTION_TAB)) return null;
        Telemetry.INSTANCE.logOpenedViewView();

        // Reuse an already open tab unless the settings ask for a new one
        if (!AppSettings.getInstance().isOpenInNewTab()) {
            // A tab matches on class, connection, collection name and index name, so the same view
            // opened with a different index gets its own tab.
            final Pair<ComboField, CollectionTab> _match = findExistingCollectionTab(CollectionTab.class, mpd, collectionName,
                    indexSpec.name);
            if (_match != null) {
                _match.getFirst().getFolder().setSelection(_match.getFirst());
                WidgetUtils.bringToFront(_match.getSecond().getShell());
                final CollectionTab match = _match.getSecond();
                // A reused tab is refreshed so it does not show stale data from when it was first
                // opened.
                match.refresh();
                return match;
            }
        }

        final CollectionTab newTab = openViewTab(editor, collectionName, indexSpec, mpd);
        // Page size comes from the connection options when a connection is given, otherwise from
        // the global settings; the first page is loaded starting at offset 0.
        final int defaultTail = mpd != null ? mpd.getOptions().getPageSize() : AppSettings.getInstance().getPageSize();
        newTab.loadPage(defaultTail, 0, false);

        return newTab;
    }

    public FindTab openReferenceView(Connection mpd, Object docId, String database, String collection) {

        if (!AppInfo.checkFeature(getShell(), EditionFeature.COLLECTION_TAB)) return null;
        Telemetry.INSTANCE.logOpenedReferenceView();

        final FindTab findTab = openFindTab(database, collection, mpd);
        // The id is rendered with the session formatter so that non-string ids such as ObjectIds
        // are written in shell syntax inside the filter.
        findTab.setQuery("{ _id: " + appService.getSession().getFormatter().format(docId).text + " }");
        // Runs the query at once, fetching one document from offset 0, since an _id filter matches
        // at most one.
        findTab.runQuery(1, 0);

        return findTab;
    }

    void openIndexFor(Object data) {
        final IndexManagerTab indexManagerTab = openIndexManager(data);
        if (null != indexManagerTab) {
            indexManagerTab.showIndexes();
        }
    }

    /**
     * Accepts a collection, index or view node from the navigator; any other object yields null,
     * as do a restricted collection and a cancelled version prompt.
     */
    IndexManagerTab openIndexManager(Object data) {

        final CollectionNode collectionNode;
        final String _indexName;
        final boolean selectAll;

        if (data instanceof CollectionNode) {
            collectionNode = (CollectionNode) data;
            // An empty index name together with selectAll means no single index is preselected;
            // for a new tab null is passed instead, for an existing tab the empty string.
            _indexName = "";
            selectAll = true;
        } else if (data instanceof IndexNode) {
            IndexNode indexNode = (IndexNode) data;
            collectionNode = indexNode.getIndexesFolder().getCollectionNode();
            _indexName = indexNode.getIndexName();
            selectAll = false;
        } else if (data instanceof ViewNode) {
            collectionNode = ((ViewNode) data).getCollectionNode();
            _indexName = "";
            selectAll = true;
        } else {
            return null;
        }

        // Restricted collections never get an Index Manager tab, and callers receive null just as
        // for unsupported node types.
        if (collectionNode.isRestricted()) return null;

        final String database = collectionNode.getDatabaseName();
        final String collection = collectionNode.getName();
        final Connection mpd = collectionNode.getConnection();

        // Index management needs the server version; when it is not yet known the user is asked
        // for it, and cancelling aborts without opening a tab.
        if (!mpd.hasServerVersion()) {
            if (!promptServerVersion(getShell(), mpd, "Index Management")) return null;
        }

        final String indexName = _indexName;

        // At most one Index Manager tab per connection, database and collection is kept; an
        // existing one is brought forward, reloaded and its selection updated instead of opening a
        // second.
        final Pair<ComboField, IndexManagerTab> existingTab = findExistingView(mpd, database, collection);
        if (existingTab != null) {
            existingTab.getFirst().getFolder().setSelection(existingTab.getFirst());
            WidgetUtils.bringToFront(existingTab.getSecond().getShell());
            existingTab.getSecond().reload();
            existingTab.getSecond().selectIndex(selectAll ? "" : indexName);
            return existingTab.getSecond();
        }

        final FocusableControl focusedControl = workbench.getFocusedControl();

        final ComboField tabItem = workbench.newTabItem(focusedControl);
        tabItem.setShowClose(true);

        final IndexManagerTab tab = IndexManagerTab.create(focusedControl, mpd,
                database, collection, selectAll ? null : indexName);
        // The index is selected again after creation even though create already received it.
        tab.selectIndex(selectAll ? null : indexName);

        tabItem.setText("Index Manager - " + collection);
        tabItem.setControl(tab);

        workbench.addTabItem(tabItem);
        Telemetry.INSTANCE.logOpenedIndexTab();

        return tab;
    }

    /* Tools [Data Masking] */

    public boolean openDataMasking(Connection connection, List selectedDocuments, FocusableControl fcontrol) {

        if (!AppInfo.checkFeature(shell, EditionFeature.DATA_MASKING)) return false;
        Telemetry.INSTANCE.logDataMaskingOpened();

        Editor editor = fcontrol.getEditor();
        ComboField item = editor.newTabItem(fcontrol);
        item.setShowClose(true);

        item.setText("Data Masking");
        item.setControl(DataMaskingTab.create(fcontrol, item, connection, selectedDocuments));

        editor.addTabItem(item);

        // Adding a tab here does not update the shell on its own, so the shell state is refreshed
        // explicitly.
        updateShellState(this.getShell());

        return true;
    }

    /* Index Manager [ Show Indexes, Refresh ] */

    void openSelectedIndexes() {

        final TreeItem[] selection = navigator.getConnectionTree().getSelection();
        if (null == selection || selection.length == 0) return;

        final Object selected = selection[0].getData();

        final IndexManagerTab indexManagerTab = openIndexManager(selected);

        if (null != indexManagerTab) {
            indexManagerTab.showIndexes();
        }
    }

    void refreshSelectedIndexes() {

        final TreeItem[] selection = navigator.getConnectionTree().getSelection();
        if (null == selection || selection.length == 0) return;

        final Object selected = selection[0].getData();

        final IndexManagerTab indexManagerTab = openIndexManager(selected);

        if (null != indexManagerTab) {
            indexManagerTab.refreshIndexes();
        }
    }

    void openValidatorForSelection() {

        final TreeItem[] selection = navigator.getConnectionTree().getSelection();
        if (null == selection || selection.length == 0) return;

        final Object selected = selection[0].getData();

        if (selected instanceof CollectionNode) {

            final CollectionNode collection = (CollectionNode) selected;

            if (collection.isRestricted())
                return;

            final String db = collection.getDatabaseName();
            final String coll = collection.getName();
            final Connection mpd = collection.getConnection();

            if (!mpd.hasServerVersion()) {
                if (!promptServerVersion(getShell(), mpd, "Validator")) return;
            }

            final Shell shell = getShell();

            appService.readValidator(mpd, db, coll,

                (Function<ValidationInfo, Object>) vi -> {

                    // This callback runs after an asynchronous read, so the shell may have been
                    // closed meanwhile; nothing is shown in that case.
                    if (shell.isDisposed()) return null;

                    if (vi.error != null) {
                        Dialogs.showError(shell, "Validator", "Could not read validation information", vi.error);
                        return null;
                    }

                    final ValidatorDialog dialog = new ValidatorDialog(shell, mpd, db);
                    dialog.setCollectionName(coll);
                    dialog.setValidationInfo(vi);

                    // Cancelling the dialog is counted as a save without changes and writes
                    // nothing.
                    if (dialog.open() != Window.OK) {
                        Telemetry.INSTANCE.logValidatorSavedNoChanges();
                        return null;
                    }

                    // Telemetry distinguishes an unchanged save, a first validator on a collection
                    // with default settings, and a change to an existing one; the validator is
                    // written in all three cases once the dialog returns OK.
                    if (dialog.getValidationInfo().isSameAs(vi)) {
                        Telemetry.INSTANCE.logValidatorSavedNoChanges();
                    } else if (vi.isDefault()) {
                        Telemetry.INSTANCE.logValidatorAdded();
                    } else {
                        Telemetry.INSTANCE.logValidatorModified();
                    }

                    // Set the validator
                    appService.setValidator(mpd, db, coll, dialog.getValidationInfo()

                        , (Consumer<Throwable>) e -> {
                                if (e != null) {
                                    Dialogs.showError(shell, "Validator", "Could not add validator", e);
                                }
                        }
                    );

                    return null;
                }
            );
        }
    }

    /**
     * Returns false without a dialog when the shell is already disposed, and false when the user
     * cancels; only an OK stores the chosen version on the connection.
     */
    private boolean promptServerVersion(Shell shell, Connection mpd, String action) {
        if (WidgetUtils.isDisposed(shell)) return false;

        final VersionDialog versionDialog = new VersionDialog(shell, action);
        if (versionDialog.open() != Window.OK) {
            return false;
        }

        mpd.setServerVersion(versionDialog.getVersion());
        Logger.debug("Server version set to: " + mpd.getServerVersion());
        return true;
    }

    /* Admin [ Users, Roles ] */

    UsersTab openUsersTab(Connection connection, String database, String user) {

        if (!AppInfo.checkFeature(getShell(), EditionFeature.USERS_TAB)) return null;
        Telemetry.INSTANCE.logOpenedUsersTab();

        // Checked after the feature check and telemetry, so a null connection is still counted as
        // an opened tab.
        if (null == connection) return null;

        if (!connection.hasServerVersion()) {
            if (!promptServerVersion(getShell(), connection, "User Management")) return null;
        }

        // User and role management is refused below server version 3.0.0, after a possibly
        // prompted version has been recorded on the connection.
        if (!connection.isAtLeast(MongoServerVersion.of(3, 0, 0))) {
            MessageDialog.openInformation(getShell(), "User Management",
                    "We are very sorry!\n\n" + AppInfo.getName() + " currently supports user management for MongoDB 3.0 and later.");
            return null;
        }

        final FocusableControl focusedControl = workbench.getFocusedControl();

        final ComboField tabItem = workbench.newTabItem(focusedControl);
        tabItem.setShowClose(true);
        tabItem.setText("Users: " + database);

        appService.getServer();

        final UsersTab tab = UsersTab.create(focusedControl, this, connection, database, user);

        tabItem.setControl(tab);
        workbench.addTabItem(tabItem);

        tab.refresh();

        return tab;
    }

    UsersTab openUsersTabForSelection() {

        Connection connection = null;
        String database = null;
        String user = null;

        final EditorTab activeTab = findActiveTab(workbench);
        // The active editor tab supplies connection and database unless the opener is busy; the
        // navigator selection is used only when that gives no connection or an invalid database
        // name.
        if (null != activeTab && !busy) {
            connection = activeTab.getConnection();
            database = activeTab.getDatabaseName();
        }

        if (null != connection && !isInvalidDatabaseName(database)) {
            ;
        } else {

            final ConnectionTreeView connectionTree = navigator.getConnectionTree();

            final TreeItem[] selection = connectionTree.getSelection();
            if (null == selection || selection.length == 0) {
                Dialogs.showMessage(connectionTree.getTree().getShell(), "Users Tab", "Please select a database in the connection tree in the left-hand pane.");
                connectionTree.getTree().setFocus();
                return null;
            }

            final Object selected = selection[0].getData();

            if (selected instanceof DatabaseNode) {
                connection = ((DatabaseNode) selected).getConnection();
                database = Strings.nullToEmpty(((DatabaseNode) selected).getName());
            } else if (selected instanceof CollectionContainer) {
                connection = ((CollectionContainer) selected).getConnection();
                database = Strings.nullToEmpty(((CollectionContainer) selected).getDatabaseName());
            } else if (selected instanceof UserNode) {
                connection = ((UserNode) selected).getConnection();
                database = Strings.nullToEmpty(((UserNode) selected).getDatabaseName());
                // A user is preselected only when exactly one tree item is selected; with several,
                // only the database of the first is used.
                if (selection.length == 1) {
                    user = ((UserNode) selected).getName();
                }
            } else {
                Dialogs.showMessage(connectionTree.getTree().getShell(), "Users Tab", "Please select a database or a user in the connection tree in the left-hand pane.");
                connectionTree.getTree().setFocus();
                return null;
            }
        }

        final UsersTab usersTab = openUsersTab(connection, database, user);

        return usersTab;

    }

    RolesTab openRolesTab(Connection connection, String database, String role) {

        if (!AppInfo.checkFeature(getShell(), EditionFeature.ROLES_TAB)) return null;
        Telemetry.INSTANCE.logOpenedRolesTab();

        if (null == connection) return null;

        if (!connection.hasServerVersion()) {
            if (!promptServerVersion(getShell(), connection, "Roles Management")) return null;
        }

        if (!connection.isAtLeast(MongoServerVersion.of(3, 0, 0))) {
            MessageDialog.openInformation(getShell(), "Roles Management",
                    "We are very sorry!\n\n" + AppInfo.getName() + " currently supports roles management for MongoDB 3.0 and later.");
            return null;
        }

        final FocusableControl focusedControl = workbench.getFocusedControl();

        final ComboField tabItem = workbench.newTabItem(focusedControl);
        tabItem.setShowClose(true);
        tabItem.setText("Roles: " + database);

        final RolesTab tab = RolesTab.create(focusedControl, this, connection, appService.getServer(), database, role);

        tabItem.setControl(tab);
        workbench.addTabItem(tabItem);

        tab.refresh();

        return tab;
    }

    RolesTab openRolesTabForSelection() {

        Connection connection = null;
        String database = null;
        String role = null;

        final EditorTab activeTab = findActiveTab(workbench);
        if (null != activeTab && !busy) {
            connection = activeTab.getConnection();
            database = activeTab.getDatabaseName();
        }

        if (null != connection && !isInvalidDatabaseName(database)) {
            ;
        } else {

            final ConnectionTreeView connectionTree = navigator.getConnectionTree();

            final TreeItem[] selection = connectionTree.getSelection();
            if (null == selection || selection.length == 0) {
                Dialogs.showMessage(connectionTree.getTree().getShell(), "Roles Tab", "Please select a database in the connection tree in the left-hand pane.");
                connectionTree.getTree().setFocus();
                return null;
            }

            final Object selected = selection[0].getData();

            if (selected instanceof DatabaseNode) {
                connection = ((DatabaseNode) selected).getConnection();
                database = Strings.nullToEmpty(((DatabaseNode) selected).getName());
            } else if (selected instanceof DocumentContainer) {
                connection = ((DocumentContainer) selected).getConnection();
                database = Strings.nullToEmpty(((DocumentContainer) selected).getDatabaseName());
            } else if (selected instanceof RoleNode) {
                connection = ((RoleNode) selected).getConnection();
                database = Strings.nullToEmpty(((RoleNode) selected).getDatabaseName());
                // As with users, a role is preselected only for a single selection.
                if (selection.length == 1) {
                    role = ((RoleNode) selected).getName();
                }
            } else {
                Dialogs.showMessage(connectionTree.getTree().getShell(), "Roles Tab", "Please select a database in the connection tree in the left-hand pane.");
                connectionTree.getTree().setFocus();
                return null;
            }

            // Roles cannot be managed on $external, so it is rejected; this check runs only for a
            // navigator selection, not for a database taken from the active tab.
            if (DatabaseNode.isExternal(database)) {
                Dialogs.showMessage(connectionTree.getTree().getShell(), "Roles Tab", "This operation is not available on $external.");
                connectionTree.getTree().setFocus();
                return null;
            }
        }

        final RolesTab rolesTab = openRolesTab(connection, database, role);

        return rolesTab;

    }

    /* Operations [ Tasks ] */

    public TasksTab openTasksTabDefault() {
        return openTasksTab(workbench.getFocusedControl());
    }

    public TasksTab openTasksTab(FocusableControl focusedControl) {

        if (!AppInfo.checkFeature(getShell(), EditionFeature.TASKS)) return null;

        final Editor editor = focusedControl.getEditor();
        // The focused control may have no editor or a disposed one, in which case no tab is
        // opened.
        if (null == editor || editor.isDisposed()) return null;

        // Only one Tasks tab exists across the workbench; an existing one is selected rather than
        // duplicated.
        final Pair<ComboField, TasksTab> existingTab = findTabOfClass(TasksTab.class);
        if (existingTab != null) {
            existingTab.getFirst().getFolder().setSelection(existingTab.getFirst());
            WidgetUtils.bringToFront(existingTab.getSecond().getShell());
            return existingTab.getSecond();
        }

        final ComboField tabItem = editor.createTabItem(focusedControl, false);
        tabItem.setShowClose(true);
        tabItem.setText("Tasks");

        final TasksTab tab = TasksTab.create(focusedControl);
        tabItem.setControl(tab);
        editor.addTabItem(tabItem);

        return tab;

    }


    /* Query Manager */

    public void openQueryManager() {
        openQueryManagerTab(workbench.getFocusedControl());
    }

    private void openQueryManagerTab(FocusableControl focusedControl) {

        if (!AppInfo.checkFeature(getShell(), EditionFeature.SAVED_QUERIES_AND_HISTORY)) return;

        final Pair<ComboField, BookmarkTab> existingTab = findTabOfClass(BookmarkTab.class);
        if (existingTab != null) {
            existingTab.getFirst().getFolder().setSelection(existingTab.getFirst());
            WidgetUtils.bringToFront(existingTab.getSecond().getShell());
            // Reselecting an existing tab does not go through addTabItem, so the shell's actions
            // are reset here to match the newly selected tab.
            resetActions(getWorkbench().getShell());
            // Refresh later, unless the tab has been disposed by then
            WidgetUtils.runLater(() -> {
                if (WidgetUtils.isDisposed(existingTab.getSecond())) {
                    return;
                }
                existingTab.getSecond().refreshBookmarks();
            });
            return;
        }

        final Editor editor = focusedControl.getEditor();

        final ComboField tabItem = editor.createTabItem(focusedControl, false);
        tabItem.setShowClose(true);
        tabItem.setText("Query Manager");

        final BookmarkTab tab = BookmarkTab.create(focusedControl);

        tabItem.setControl(tab);
        editor.addTabItem(tabItem);
    }

    /* Application [ Collection History ] */

    void openCollectionHistory(CollectionNode collectionNode) {

        Telemetry.INSTANCE.logCollectionHistoryTreeItemClick();

        final DatabaseNode databaseNode = collectionNode.getDatabaseNode();
        final Connection mpd = collectionNode.getConnection();

        final List<Pair<ComboField, CollectionViewer>> openTabs = findAllTabsOf(CollectionViewer.class);
        if (openTabs != null) {

            for (final Pair<ComboField, CollectionViewer> entry : openTabs) {
                final CollectionViewer viewerTab = entry.getSecond();
                // A history tab matches only when connection id, database and collection all
                // agree; names alone are not enough because two connections may share them.
                if (viewerTab.getConnection().getId().equals(mpd.getId())
                    && viewerTab.getCollectionName().equals(collectionNode.getName())
                    && viewerTab.getDatabaseName().equals(databaseNode.getName())) {

                    entry.getFirst().getFolder().setSelection(entry.getFirst());
                    WidgetUtils.bringToFront(viewerTab.getShell());
                    return;
                }
            }
        }

        final FocusableControl focusedControl = workbench.getFocusedControl();
        final ComboField item = workbench.newTabItem(focusedControl);

        /* Create the new CollectionViewer related objects */
        try {
            // A TimeoutException here means the history store for this database is held by another
            // task; the user is told to retry rather than shown an error trace.
            CollectionViewer.open(focusedControl, item, getAppController(), mpd, databaseNode.getName(), collectionNode.getName());
            item.setShowClose(true);
            workbench.addTabItem(item);

        } catch (final TimeoutException e) {
            // The tab item was created before opening the viewer, so every failure path must
            // dispose it or an empty tab header would remain.
            item.dispose();
            Dialogs.showMessage(getShell(), "Collection History tab",
                    "We can not open Collection History tab for this collection at the moment, since Collection History Cleaner is busy with this database, please try to open it in a few moments.");
            return;
        } catch (StoreException ex) {
            item.dispose();
            Dialogs.showException(getShell(), "Collection History tab", ex);
            return;
        }
    }

    BaseTab openStatsTab() {

        final TreeItem[] selection = navigator.getConnectionTree().getSelection();
        if (null == selection || selection.length == 0) return null;

        final Object selected = selection[0].getData();

        if (selected instanceof CollectionNode) {

            final CollectionNode collectionNode = (CollectionNode) selected;
            // Stats are opened only for an unrestricted collection; every other selection returns
            // null without a message.
            if (collectionNode.isRestricted()) return null;

            final DatabaseNode databaseNode = collectionNode.getDatabaseNode();
            final Connection mpd = collectionNode.getConnection();

            final BaseTab view = StatsTab.create(workbench.getFocusedControl(), this, mpd);
            // The tab is added before the names are set and refresh is called, so the refresh runs
            // on a tab that is already in the workbench.
            addTab("Stats: " + databaseNode.getName() + "." + collectionNode.getName(), view);

            view.setDatabaseName(databaseNode.getName());
            view.setCollectionName(collectionNode.getName());

            view.refresh();

            return view;
        }

        return null;
    }

    QueryProfilerTab openQueryProfiler() {

        final TreeItem selection[] = navigator.getConnectionTree().getSelection();

        if (!AppInfo.checkFeature(getShell(), EditionFeature.QUERY_PROFILER)) {
            return null;
        }

        if (null == selection || selection.length == 0) {
            Dialogs.showMessage(navigator.getConnectionTree().getTree().getShell(), "Select database", "Please select a database in the connection tree in the left-hand pane.");
            navigator.getConnectionTree().getTree().getShell().setFocus();
            return null;
        }

        final Object selected = selection[0].getData();

        final DatabaseNode databaseNode;

        // A database, any item container, or a collection all resolve to their database; the
        // profiler works per database.
        if (selected instanceof DatabaseNode) {
            databaseNode = (DatabaseNode) selected;
        } else if (selected instanceof ItemContainer) {
            databaseNode = ((ItemContainer) selected).getDatabaseNode();
        } else if (selected instanceof CollectionNode) {
            databaseNode = ((CollectionNode) selected).getDatabaseNode();
        } else {
            Dialogs.showMessage(navigator.getConnectionTree().getTree().getShell(), "Select database", "Please select a database in the connection tree in the left-hand pane.");
            navigator.getConnectionTree().getTree().getShell().setFocus();
            return null;
        }

        // An unavailable database returns null without telling the user.
        if (databaseNode.isUnavailable()) return null;

        final Connection mpd = databaseNode.getConnectionNode().getConnection();

        final FocusableControl focusedControl = workbench.getFocusedControl();

        final ComboField item = workbench.newTabItem(focusedControl);
        item.setShowClose(true);

        final QueryProfilerTab qpt = QueryProfilerTab.create(focusedControl, mpd, databaseNode.getName(), item);

        // QueryProfilerTab.create receives the tab item and may dispose it while building, for
        // example when profiling cannot start; in that case nothing is added and null is returned.
        if (WidgetUtils.isDisposed(item)) return null;

        item.setControl(qpt);

        // The profiler is started only after the control is attached to the item and before the
        // item is added to the workbench.
        qpt.start();

        workbench.addTabItem(item);

        return qpt;
    }
}
