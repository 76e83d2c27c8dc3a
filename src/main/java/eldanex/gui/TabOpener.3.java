package eldanex.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Shell;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.indexmanager.IndexManagerTab;
import t3.eldanex.gui.navigator.Navigator;
import t3.eldanex.gui.query.results.view.QueryResultView;
import t3.tasks.BSONMultiExport;
import t3.tasks.model.ImportType;
import app.utils.AppInfo;
import app.utils.DbRefLink;
import app.utils.EditionFeature;
import t3.utils.telemetry.Telemetry;
import app.utils.connman.Connection2;
import app.utils.connman.IndexSpec;
import t3.utils.export.ui.panels.ExportPanel;
import t3.utils.export.ui.wizard.dialogs.TaskWizardDialog;
import t3.utils.export.importer.ImportWizard;
import t3.utils.export.wizard.TaskSelection;
import t3.utils.gui.dialogs.AboutDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.settings.AppSettings;
import t3.utils.toolbar.ToolbarStateController;
import t3.utils.tree.NavigatorNode;
import t3.utils.tree.TableDataSource;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.CollectionHandler;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.ItemHandler;
import t3.utils.widgets.tabs.Workbench;

/**
 Helper class for Tab related tasks.
 */
public final class TabOpener implements ToolbarStateController {

    final Shell shell;
    private MainMenuBuilder actionBar;
    private Workbench workbench;
    Navigator navigator;
    private boolean busy;

    public boolean executeAction( ImportType type,  DbRefLink link,  FocusableControl ec ) {
        if( getShell().isDisposed() ) {
            return false;
        }

        ConnectionTreeView tree = navigator.getTreeView();
        
         // The tree's namespace selection is read once up front; only the migration-to-SQL,
         // reschema and data-masking cases use it.
         Pair<Connection2, List<Pair<String, String>>> sel = tree.getSelectedNamespaces();
         // With no link the connection is null and the names are empty strings, and each handler
         // below receives those as they are.
         Connection2 conn = link == null ? null :(Connection2) link.connection;
         UUID connectionId = conn == null ? null : conn.getUuid();
         String dbName = link == null ? "" : (String) link.database;
         String collName = link == null ? "" : (String) link.collection;
        
        // The read-only check runs after the link is resolved but before any switch case, so a
        // refused action opens no dialog or wizard; a refusal returns false.
        if( checkReadOnly( link, type, findConnectionNodeOf( ec.getEditor() ) ) == false ) {
            return false;
        }
        // Cases that do not assign a result, and unlisted types, report success.
        boolean result = true;
        
        switch( type ) {
            case JSON_IMPORT:{
                importJson(conn, dbName, collName, ec);
                break;
            }
            case CSV_IMPORT:{
                importCsv( conn, dbName, collName, ec);
                break;
            }
            case COLLECTION_IMPORT:{
                importCollection(conn, dbName, collName, ec);
                break;
            }
            case SQL_IMPORT:{
                result = importSql(conn, dbName, collName, ec);
                break;
            }
            case MIGRATION_FROM_SQL:{
                result = migrateFromSql(connectionId, dbName, ec);
                break;
            }
            case MIGRATION_TO_SQL:{
                // With no namespace selection, an empty list is passed rather than null.
                List<Pair<String, String>> toExport2 = Collections.emptyList();
                if( sel != null ) {
                    toExport2 = sel.getSecond();
                }
                result = migrateToSql(conn, toExport2, ec);
                break;
            }
            case BSON_ARCHIVE_IMPORT:{
                importBsonArchive( conn, dbName, collName, ec);
                break;
            }
            case BSON_FOLDER_IMPORT:{
                BSONMultiExport e = new BSONMultiExport("", connectionId);
                importBsonFolder(e, ec);
                break;
            }
            case DCS:{
                List<NavigatorNode> sel1 = tree.getSelectedNodes();
                // A node is passed only when exactly one is selected; zero or several selected
                // nodes pass null.
                result = openDataCompare( conn, sel1.size() != 1 ? null : sel1.get(0), ec );
                break;
            }
            case RESCHEMA:{
                if( sel != null ) {
                    List<Pair<String, String>> sel2 = sel.getSecond();
                    // The first selected namespace takes precedence over the link; only with no
                    // selection, or an empty one, does the link's database and collection apply.
                    if( ! sel2.isEmpty() ) {
                        result = openReschema( conn, sel2.get(0).getFirst(), sel2.get(0).getSecond(), ec );
                        break;
                    }
                }

                result = openReschema( conn, dbName, collName, ec );
                break;
            }
            case DATA_MASKING:{
                Connection2 conn2 = null;
                List<Pair<String, String>> ns = new ArrayList<>();
                // With the tree focused, the namespace selection is used; with no namespace
                // selection, only the first selected node's connection is taken and the namespace
                // list stays empty.
                if( tree.isFocused() ) {
                    if( sel != null ) {
                        conn2 = sel.getFirst();
                        ns = sel.getSecond();
                    } else {
                        List<NavigatorNode> sel1 = tree.getSelectedNodes();
                        if( ! sel1.isEmpty() ) {
                            conn2 = sel1.get(0).getConnection();
                        }
                    }
                } else if( link != null ) {
                    conn2 = (Connection2) link.connection;
                    ns.add( Pair.create(
                            (String) link.database, 
                            (String) link.collection ));
                }
                result = openDataMasking( conn2, ns, ec );
                break;
            }
            default:
                break;
        }
        return result;
    }
    
    /**
     Executes an action for the focused control of the workbench.
     */
    public boolean executeActionOnEditor( ImportType type ) {
        return executeActionFor( type, workbench.getFocusedControl() );
    }

    public boolean executeActionFor( ImportType type,  FocusableControl ec) {
        if( getShell().isDisposed() ) {
            return false;
        }
        ConnectionNode cn = findConnectionNodeOf(ec.getEditor());

        DbRefLink link;

        ConnectionTreeView fn = navigator.getTreeView();
        // While busy, the tree selection wins even if an editor has focus, so a running operation
        // cannot retarget the action to the current tab.
        if ( fn.isFocused() || busy ) {
            link = fn.getSelectedLink();
        } else {
            // Only an exact CollectionTab supplies its own namespace; any other node falls back to
            // the tree selection.
            if ( cn != null && cn.getClass().equals(CollectionTab.class) ) {
                link = new DbRefLink(cn.getConnection(), cn.getDatabaseName(), cn.getCollectionName());
            } else {
                link = fn.getSelectedLink();
            }
        }

        return executeAction(type, link, ec);
    }

    /**
     Validate that an action executed for the given collection is allowed.
     <p>
     A given collection might be configured as read-only or have id projected out and thus 
     not be a target of some actions as stipulated by the ImportType in question.
     @param link a DbRefLink referring to the collection where the import type will be executed.
     @param type
     @param n ConnectionNode possibly describing the same collection as link does
     @return false if the action is not allowed, after a message has been shown; true otherwise
     */
    boolean checkReadOnly( DbRefLink link, ImportType type, ConnectionNode n ) {
        // Action types that ignore read-only settings bypass every check, including the
        // projected-out id lock.
        if(  type.ignoreReadOnly() ) {
            return true;
        }

        // The per-tab locks apply only when the node's class is exactly CollectionTab; subclasses
        // and other node types skip straight to the connection-level check.
        if(  n != null && n.getClass().equals(CollectionTab.class) ) {
            // A collection whose id is projected out is locked read-only here as a side effect, so
            // later actions on the same tab hit the read-only branch even when their type ignores
            // projected-out ids.
            if(  n.isIdProjectedOut() && !type.ignoreIdFieldProjectedOut() ) {
                n.lockReadOnly();
                Dialogs.showMessage(getShell(), "Read-Only Lock", 
                        String.format( "This collection is set to read-only by default "
                                + "as document id is projected out, %s is not allowed.", 
                                type.getDescription() ) );
                return false;
            }
            if(  n.isReadOnly() ) {
                Dialogs.showMessage(getShell(), "Read-Only Lock", 
                        String.format( "Read-only lock has been enabled, %s is not allowed.", 
                                type.getDescription() ) );
                return false;
            }
            // Returns early only when the link names the very collection of this tab; a link to
            // another collection, or a null link, falls through to the connection-level read-only
            // check below.
            if(  ! n.isReadOnly()
                    && link != null
                    && ((Connection2) link.connection).equals( n.getConnection() )
                    && link.database == n.getDatabaseName()
                    && link.collection == n.getCollectionName() ) {
                return true;
            }
        }

        // The connection config decides when no tab matched; the cast assumes the link's
        // connection is a Connection2.
        if(  link != null && ((Connection2) link.connection).getConfig().isReadOnly() ) {
            Dialogs.showMessage(getShell(), "Read-Only Lock", 
                    String.format( "This connection is set to read-only, %s is not allowed.", 
                            type.getDescription() ) );
            return false;
        }

        return true;
    }

    /**
     Opens the import task wizard for the focused control of the workbench.
     */
    void exportActiveEditor() {
        openTaskWizard(workbench.getFocusedControl());
    }
    
    /**
     Opens a wizard for choosing an import task and proceeds with the chosen one.
     */
    void openTaskWizard( FocusableControl ec ) {
        ImportWizard importer = new ImportWizard();
        TaskWizardDialog wizard = new TaskWizardDialog(ec.getShell(), importer, 
        		Set.of( ImportType.JSON_IMPORT, ImportType.CSV_IMPORT, ImportType.SQL_IMPORT, 
                                        ImportType.BSON_ARCHIVE_IMPORT, ImportType.BSON_FOLDER_IMPORT, 
                                        ImportType.COLLECTION_IMPORT ));
        
        ConnectionTreeView fn = navigator.getTreeView();
        // Captured before the wizard opens, since opening the dialog moves focus away from the
        // tree.
        boolean treeFocused = fn.isFocused();
        
        int result = wizard.open();
        // A result of 0 means a task was chosen; 1 is treated as plain cancel, and any other
        // result restores focus to the editor.
        if( result == 0 ) {
            TaskSelection choice = importer.getSelection();
            // the tree lost focus while the wizard was open
            if( ! fn.isFocused() && treeFocused ) {
                executeAction(choice.getTaskType(), fn.getSelectedLink(), ec);
            } else {
                executeActionFor(choice.getTaskType(), ec);
            }
        } else if( result != 1 ) {
            wizard.getController().restoreFocus(ec.getEditor());
        }
    }

    private void updateTabNavigation( Shell shell, boolean b ) {
        MainMenuBuilder tb  = findView(shell);
        if( tb == null ) {
            return;
        }
        // Tab navigation in the second slot is enabled only when navigation is on and the focused
        // control holds more than one item.
        tb.setTabNavigation( b, b && hasMultipleItems() );
    }

    private boolean hasMultipleItems() {
        Editor editor  = Editor.forShell(shell);
        if( editor == null ) {
            return false;
        }
        FocusableControl ec = editor.getFocusedControl();
        // A disposed focused control counts as having a single item, so navigation stays off.
        if( WidgetUtils.isDisposed(ec) ) {
            return false;
        }
        int c = ec.getItemCount();
        return c > 1;
    }

    /**
     refresh enable/disable state of every ToolBar item.
     */
    public void refreshActions() {
        getActionBar().refreshConnectionItems( true );
        getActionBar().refreshEditItems( true );
        getActionBar().refreshViewItems( true );
        getActionBar().refreshToolsItems( true );
        getActionBar().refreshDatabaseItems( true );
        getActionBar().refreshHelpItems( true );
    }

    /**
     Get the action bar/toolbar
     */
    MainMenuBuilder getActionBar() {
        return actionBar;
    }

    void showAboutDialog( Shell shell ) {
        AboutDialog win = new AboutDialog( shell, AppInfo.getInstance().getBuildInfo() );
        win.open();
    }

    /**
     True if the given shell is the main app window
     @param shell 
     @return true if shell is the app shell, false otherwise
     */
    public boolean isMainShell( Shell shell ) {
        // Identity comparison: only the exact shell instance held by this opener counts as the
        // main one.
        return shell == this.shell;
    }

    public void onConnectionSelected( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withConnectionActions().withDatabaseActions().withTabActions().withShellActions().withCollectionActions().withIndexActions().withExportActions()
                .withImportActions();
        tb.applyMask(s);
        // The full toolbar refresh runs only for the main shell; other shells get the mask alone.
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onDatabaseSelected( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withConnectionActions().withDatabaseActions().withTabActions().withCollectionActions().withIndexActions().withExportActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation(shell, true);
    }

    public void onExportPanelFocused( Shell shell, ExportPanel tabPref2 ) {
        // Skipped entirely if the export panel is already disposed when this runs.
        WidgetUtils.execIfNotDisposed(tabPref2, (Runnable) () -> {
            MainMenuBuilder tb = findView( shell );
            ActionMask s = new ActionMask().withTabActions().withEditActions();
            if( tb == null ) {
                return;
            }
            // A running export additionally enables the stop action.
            tb.applyMask( tabPref2.isRunning() ? s.withStopAction() : s );
            if( isMainShell(shell) ) {
                refreshActions();
            }
            updateTabNavigation( shell, true );
        });
    }

    public void onQueryTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions().withEditActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onCollectionSelected(final Shell shell, final boolean q, final boolean canExport) {
        MainMenuBuilder tb = findView(shell);
        if( tb == null ) {
            return;
        }
        ActionMask s = new ActionMask().withTabActions().withImportActions()
                .withRunActions();
        // The flag q adds export actions, and canExport adds result actions; both may be set
        // together.
        if( q ) {
            s = s.withExportActions();
        }
        if( canExport ) {
            s = s.withResultActions();
        }
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    private void enterBusyMode( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        // Busy mode exposes only the stop action.
        ActionMask s = new ActionMask().withStopAction();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onDocumentSelected( Shell shell, boolean b ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions().withRunActions().withCollectionActions().withDocumentActions();
        if( b ) {
            s.withResultActions();
            s.withExportActions();
        }
        if( null != tb ) {
            tb.applyMask( s );
        }
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onResultTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withQueryActions().withRunActions()
                .withExportActions().withResultActions().withImportActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onIndexSelected( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask()
                .withTabActions()
                .withExportActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onFolderSelected( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions().withEditActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onUserSelected( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onRoleSelected( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onShellTabFocused( Shell shell, boolean q ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withShellActions().withRunActions();
        if( q ) {
            s.withResultActions();
        }
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onTaskTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTaskActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    private void onWelcomeTabFocused( Shell shell ) {
        updateTabNavigation( shell, true );
    }

    private void onCompareTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withExportActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    private void onSchemaTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withExportActions().withEditActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onSqlTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions().withExportActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onAggregationTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions().withExportActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onMapReduceTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onViewSelected( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions().withExportActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onNothingSelected( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        // An empty mask with no options disables every mask-controlled action.
        ActionMask s = new ActionMask();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    public void onImportTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withExportActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    private void onMigrationTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions().withEditActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    private void onReschemaTabFocused( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask().withTabActions().withEditActions();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        updateTabNavigation( shell, true );
    }

    private void onAllTabsClosed( Shell shell ) {
        MainMenuBuilder tb = findView(shell);
        ActionMask s = new ActionMask();
        tb.applyMask( s );
        if( isMainShell(shell) ) {
            refreshActions();
        }
        if( tb == null ) {
            return;
        }
        // Records whether the focused control still holds more than one item, for the
        // tab-switching state.
        tb.setMultipleTabs( hasMultipleItems() );
    }

    private void onResultViewFocused( Shell shell, QueryResultView p ) {
        // Runs nothing if the result view is already disposed.
        WidgetUtils.execIfNotDisposed(p, (Runnable) () -> {
            MainMenuBuilder tb = findView(shell);
            ActionMask s = new ActionMask().withTabActions().withEditActions();
            if( tb == null ) {
                return;
            }
            // Selection actions are added only while the result view has a selection.
            tb.applyMask( p.getSelection() != null ? s.withSelectionActions() : s );
            if( isMainShell(shell) ) {
                refreshActions();
            }
            updateTabNavigation( shell, true );
        });
    }

    private void onSessionTabFocused( Shell s ) {
        // Navigation is updated before the mask is looked up, so it is refreshed even if this
        // shell has no toolbar.
        updateTabNavigation( s, true );
        MainMenuBuilder tb = findView(s);
        if( tb == null ) {
            return;
        }
        tb.applyMask( new ActionMask() );
    }

    private void onLogTabFocused(Shell s) {
        updateTabNavigation( s, true );
        MainMenuBuilder tb = findView(s);
        if( tb == null ) {
            return;
        }
        tb.applyMask( new ActionMask() );
    }

    /**
     Finds the collection handler of the editor's current tab. Returns null while the
     connection tree is focused.
     */
    private CollectionHandler findActiveTab( Editor editor ) {
        ConnectionTreeView fn = navigator.getTreeView();
        // While the tree is focused no tab handler is returned, so callers fall back to the tree's
        // own selection.
        return fn.isFocused() ? null : lookupAppA( editor );
    }

    /**
     Opens an aggregation editor using the same DB/collection as the currently open tab.
     Uses the Focused editor.
     */
    public void refreshActiveEditor() {
        refreshEditor(workbench.getFocusedControl());
    }

    /**
     Opens an aggregation editor using the same DB/collection as the currently open tab,
     or lets the connection tree open one.
     @param ec
     */
    void refreshEditor( FocusableControl ec ) {
        Editor editor = ec.getEditor();
        if( editor == null || editor.isDisposed() ) {
            return;
        }
        CollectionHandler handler = findActiveTab(editor);
        Connection2 connection = null;
        String dbname= null, collection = null;

        // While busy, the active tab is ignored and the tree decides what to open.
        if( handler != null && ! busy ) {
            connection = handler.getConnection();
            dbname = handler.getDatabaseName();
            collection = handler.getCollectionName();
        }


        // All three of connection, database and collection must be usable; otherwise the tree
        // opens the editor from its selection.
        if( connection != null && ! isInvalidName(dbname) && ! isInvalidName(collection) ) {
            openAggregationEditor(ec, connection, dbname, collection, true);
        } else {
            ConnectionTreeView fn = navigator.getTreeView();
            fn.openAggregationEditor();
        }
    }

    /**
     opens the aggregation editor
     */
    public AggregationComposite openAggregationEditorDefault(FocusableControl rParent,
            Connection2 connection,
             String dbname,
             String collection) {
        return openAggregationEditor( rParent, connection, dbname, collection, false);
    }

    /**
     opens the aggregation editor
     */
    public AggregationComposite openAggregationEditor(
            final FocusableControl outerControl, 
            Connection2 connection,
             String dbname,
             String collection, 
            boolean connect) {

        // The edition check comes first, so unlicensed editions never reach the connection prompt.
        if( AppInfo.checkFeature( getShell(), EditionFeature.AGGREGATION_EDITOR ) == false ) {
            return null;
        }

        Editor editor = outerControl.getEditor();
        if( editor == null || editor.isDisposed() ) {
            return null;
        }

        // An unconnected connection asks the user first; declining returns null and opens nothing.
        if( connection.isConnected() || confirmConnection( outerControl.getEditor().getShell(), connection, "Aggregation Editor" ) ) {
            Telemetry.INSTANCE.logOpenedAggregationScreen();
            return createAggregationEditor(outerControl, dbname, collection, connection, connect);
        } else {
            return null;
        }
    }

    void openCreateView( Connection2 connection, String dbname, String collection ) {

        if( workbench == null || workbench.isDisposed() ) {
            return;
        }

        if( AppInfo.checkFeature( workbench.getShell(), EditionFeature.AGGREGATION_EDITOR ) == false ) {
            return;
        }

        // Declining to connect opens no tab.
        if( connection.isConnected() || confirmConnection( workbench.getShell(), connection, "Create View" ) ) {
            Telemetry.INSTANCE.logOpenedCreateView();
            FocusableControl ec = workbench.getFocusedControl();
            // The tab is created before the composite so the composite can fill it; it is
            // activated only after the composite has been opened.
            ComboField tabItem = workbench.createTab(ec);

            AggregationComposite.open(
                        ec, SWT.NONE, true,
                        connection, dbname, collection,
                        true, 
                        this, tabItem, true);
            
            workbench.activateTab(tabItem);
        }
    }

    /**
     Opens the create-view editor for the given data source.
     */
    void openCreateViewFor( TableDataSource tc ) {
        openCreateView( tc.getConnection(), tc.getDatabase(), tc.getCollection() );
    }
    
    /**
     Opens the view editor for the given index spec.
     */
    void openEditView( Connection2 connection, String dbname, IndexSpec index ) {

        if( workbench == null || workbench.isDisposed() ) {
            return;
        }

        if( connection.isConnected() || confirmConnection( workbench.getShell(), connection, "Create View" ) ) {
            Telemetry.INSTANCE.logOpenedEditView();
            FocusableControl ec = workbench.getFocusedControl();
            ComboField tabItem = workbench.createTab(ec);

            AggregationComposite.open(
                        ec, SWT.NONE, 
                        connection, dbname, 
                        index, 
                        this, tabItem);

            workbench.activateTab(tabItem);
        }
    }
    
    public Pair<ComboField, ItemHandler>  findTabOfClass( Class cls ) {
        // The match is by instanceof, so handlers of subclasses of cls are found too; the first
        // match across all editors is returned.
        ComboField tab = findTab((Function<ComboField, Boolean>) (t) -> cls.isInstance( t.getHandler() ));
        return tab == null ? null : new Pair<>(tab, (ItemHandler) cls.cast(tab.getHandler()));
    }

    /**
     Finds the first tab that matches the given function.
     @param f Predicate to match
     @return
     */
    public ComboField findTab( Function f ) {
        // A disposed main shell yields null rather than searching editors that may already be torn
        // down.
        if( shell.isDisposed() ) {
            return null;
        }
        for( Editor editor : (Collection<Editor>) Editor.getAll() ) {
            if( editor != null && ! editor.isDisposed() ) {
                for( ComboField tabItem : editor.getTabs() ) {
                    // The predicate must return a Boolean; a null result throws when unboxed.
                    if( ( Boolean ) f.apply( tabItem ) ) {
                        return tabItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     Find an OPEN index manager tab based on the Connection and collection.
     @param connection Connection reference about to be used
     @param dbname Database
     @param collname Collection
     @return
     */
    private Pair<ComboField, IndexManagerTab> findExistingView( Connection2 connection, String dbname, String collname ) {
        if( shell.isDisposed() ) {
            return null;
        }
        UUID connId = connection.getConfig().getConnectionId();
        // A connection without an id never matches any open tab, so a new one is always opened.
        if( connId == null ) {
            return null;
        }
        for( Editor editor : (Collection<Editor>) Editor.getAll() ) {
            if( editor != null && ! editor.isDisposed() ) {
                for( ComboField tabItem : editor.getTabs() ) {
                    ItemHandler handler  = tabItem.getHandler();
                    if( handler instanceof IndexManagerTab ) {
                        IndexManagerTab ag =  (IndexManagerTab) handler;
                        UUID connId2 = null;
                        if( ag.getConnection() != null ) {
                            connId2 = ag.getConnection().getConfig().getConnectionId();
                        }
                        // Matching uses the connection id rather than the connection object, so a
                        // different Connection2 instance with the same id still matches; null
                        // names match only null names.
                        if( Objects.equals( connId2, connId ) 
                                && Objects.equals( dbname , ag.getDatabaseName() ) 
                                && Objects.equals( collname , ag.getCollectionName() ) ) {
                            
                             Pair<ComboField, IndexManagerTab> e = new  Pair<>( tabItem, ag);
                            return e;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     Find all OPEN tabs whose handler is an instance of the given class
     @param cls handler class
     @return
     */
    private List<Pair<ComboField, ItemHandler>> findAllTabsOf(Class cls ) {
        if( shell.isDisposed() ) {
            // Returns null, not an empty list, when the main shell is disposed; callers must check
            // for both.
            return null;
        }
         List<Pair<ComboField, ItemHandler>> all = new ArrayList<>();
        for( Editor editor : (Collection<Editor>) Editor.getAll() ) {
            if( editor != null && ! editor.isDisposed() ) {
                for( ComboField tabItem : editor.getTabs() ) {
                    ItemHandler handler  = tabItem.getHandler();
                    if( cls.isInstance( handler ) ) {
                         Pair<ComboField, ItemHandler> e = new  Pair<>( tabItem, (ItemHandler) cls.cast(handler));
                        all.add( e );
                    }
                }
            }
        }
        return all;
    }
    
    /**
     Find an OPEN collection tab based
     @param cls tab handler class
     @param connection Connection reference about to be used
     @param dbname Database
     @param collname Collection
     @return
     */
    private Pair<ComboField,ConnectionNode> findExistingCollectionTab(
            Class cls, Connection2 connection, String dbname, String collname ) {
        if( shell.isDisposed() ) {
            return null;
        }
        UUID connId = connection.getConfig().getConnectionId();
        if( connId == null ) {
            return null;
        }
        for( Editor editor : (Collection<Editor>) Editor.getAll() ) {
            if( editor != null && ! editor.isDisposed() ) {
                for( ComboField tabItem : editor.getTabs() ) {
                    ItemHandler handler  = tabItem.getHandler();
                    if( cls.isInstance( handler ) ) {
                        // The handler is cast to ConnectionNode, so cls must name a ConnectionNode
                        // type or this throws.
                        ConnectionNode ccv =  (ConnectionNode) handler;
                        UUID connId2 = null;
                        if( ccv.getConnection() != null ) {
                            connId2 = ccv.getConnection().getConfig().getConnectionId();
                        }
                        if( Objects.equals( connId2, connId ) 
                                && Objects.equals( dbname , ccv.getDatabaseName() ) 
                                && Objects.equals( collname , ccv.getCollectionName() ) ) {
                            
                             Pair<ComboField, ConnectionNode> e = new  Pair<>( tabItem, ccv);
                            return e;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     Opens the collection of the active tab, in a view tab when an index spec exists for it;
     otherwise lets the connection tree open its selection.
     */
    void refreshSelectedCollection() {
        CollectionHandler handler = findActiveTab( workbench );
        Connection2 connection = null;
        String dbname = null;
        String collname= null;

        if( handler != null && ! busy ) {
            connection = handler.getConnection();
            dbname = handler.getDatabaseName();
            collname = handler.getCollectionName();
        }

        // An index spec for the namespace means it opens as a view tab instead of a plain
        // collection tab.
        if( connection != null && ! isInvalidName(dbname) && ! isInvalidName(collname) ) {
            IndexSpec spec = connection.getIndexSpec(dbname, collname);
            if( spec != null ) {
                openViewTab( connection, dbname, spec );
            } else {
                openCollectionView(connection, dbname, collname);
            }
            
        } else {
            ConnectionTreeView fn = navigator.getTreeView();
            fn.openSelectedCollection();
        }
    }
    
    public CollectionTab openCollectionView(
            Connection2 connection, String dbname, String collname ) {
        if( AppInfo.checkFeature(getShell(), EditionFeature.COLLECTION_TAB ) == false ) {
            return null;
        }
        
        Telemetry.INSTANCE.logOpenedCollectionView();
        // Unless every open is forced into a new tab, an existing tab for the same connection id,
        // database and collection is selected and its shell raised instead.
        if( ! AppSettings.getInstance().alwaysOpenNewTab() ) {
             Pair<ComboField, ConnectionNode> e 
                     = findExistingCollectionTab( CollectionTab.class, connection, dbname, collname );            
            if( e != null ) {
                e.getFirst().getTabFolder().setSelection( (CTabItem) e.getFirst() );
                WidgetUtils.bringToFront( ((CollectionTab) e.getSecond()).getShell() );
                return (CollectionTab) e.getSecond();
            }
        }

        CollectionTab tab = createCollectionTab( dbname, collname, connection );
        int pageSize;
        // A connection's own page size wins; the global setting is used only with no connection.
        if( connection != null ) {
            pageSize = connection.getConfig().getPageSize();
        } else {
            pageSize = AppSettings.getInstance().getPageSize();
        }
        // The first query starts at page 0, for example pages of 50 documents start with documents
        // 0 to 49.
        tab.runQuery( pageSize, /* start page */0, false );
        return tab;
    }
}
