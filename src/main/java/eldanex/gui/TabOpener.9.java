package eldanex.gui;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;
import t3.eldanex.gui.accounts.DocumentListener;
import t3.eldanex.gui.accounts.UserListener;
import t3.eldanex.gui.collectionhistory.CollectionViewer;
import t3.eldanex.gui.editor.ShellEditorException;
import t3.eldanex.gui.editor.ShellOrigin;
import t3.eldanex.gui.indexmanager.IndexManagerTab;
import t3.eldanex.gui.panes.NavigatorPane;
import t3.eldanex.gui.sqltab.SqlTab;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.connman.IndexSpec;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.ServerConnection;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongoauth.model.DbUser;
import t3.utils.nodes.BucketNode;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.nodes.DocumentNode;
import t3.utils.nodes.IndexField;
import t3.utils.nodes.IndexNode;
import t3.utils.nodes.NamedDataSource;
import t3.utils.nodes.TableDataSource;
import t3.utils.nodes.UserNode;
import t3.utils.nodes.folders.CollectionContainer;
import t3.utils.nodes.folders.DocumentContainer;
import t3.utils.services.TabService;
import t3.utils.settings.AppSettings;
import t3.utils.settings.DefaultView;
import t3.utils.shell.ShellConfig;
import t3.utils.shell.ShellSource;
import t3.utils.ssh.SshSessionException;
import t3.utils.telemetry.Telemetry;
import t3.utils.widgets.LaunchOptions;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.CollectionHandler;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.ItemHandler;
import t3.utils.widgets.tabs.Workbench;

/**
 * Entry-point for tab creation; also keeps the navigator tree in sync
 * with changes made through the opened tabs.
 */
public final class TabOpener implements TabService
{
    final Shell shell;
    
    private Workbench workbench;
    NavigatorPane navigator;
    
    private boolean busy;
    
    public void addEntry( final ServerConnection connection, final String databaseName, final DbUser newUser )
    {
        if( shell.isDisposed() || newUser == null )
        {
            return;
        }
        
        // update all account mgmt tabs
        tabsFor( UserListener.class, connection, databaseName )
            .forEach( l -> l.userAdded( newUser ) );
        
        ConnectionTreeView navi = navigator.getTreeView();
        DatabaseNode dbm = navi.findDatabaseNode( connection, databaseName );
        
        if( dbm == null )
        {
            Logger.warn( "Could not find database node for " + databaseName + "@" + connection.getDisplayName() );
            return;
        }
        
        CollectionContainer usersFolder = dbm.getUsersFolder();
        // Names are compared exactly; an existing node with the same name blocks a duplicate,
        // while the listener tabs above have already been told about the user.
        if( usersFolder.getChildren().stream()
                .anyMatch( c -> c.getName().equals( newUser.getName() ) ) )
        {
            // a user with that name is already shown
            return;
        }
        
        new UserNode( newUser, usersFolder );
        navi.getViewer().refresh( usersFolder );
    }

    public void updateEntry( final ServerConnection connection, final String databaseName, final String oldName, final DbUser user )
    {
        if( shell.isDisposed() || 
                StringUtils.isEmpty( oldName ) ||
                user == null )
        {
            return;
        }
        
        // update all account mgmt tabs
        tabsFor( UserListener.class, connection, databaseName )
            .forEach( l -> l.userUpdated( oldName, user ) );
        
        // refresh node
        ConnectionTreeView navi = navigator.getTreeView();
        DatabaseNode dbm = navi.findDatabaseNode( connection, databaseName );
        
        if( dbm == null )
        {
            Logger.warn( "Could not find database node for " + databaseName + "@" + connection.getDisplayName() );
            return;
        }
        
        CollectionContainer usersFolder = dbm.getUsersFolder();
        
        // The lookup uses the old name, so a renamed user keeps its node; the cast assumes every
        // child of the users folder is a UserNode.
        UserNode oldUserNode = (UserNode) usersFolder.findChild( oldName );
        if( oldUserNode != null )
        {
            // put new data into old node
            oldUserNode.getModel().update( user );
            // Updating the model alone does not change the shown text, so the label is rebuilt
            // before the refresh.
            oldUserNode.updateLabel();
            
            navi.getViewer().refresh( oldUserNode );
        }
        else
        {
            // create new one
            new UserNode( user, usersFolder );
            navi.getViewer().refresh( usersFolder );            
        }
    }

    public void removeEntries( final ServerConnection connection, final String databaseName, final List users )
    {
        // An empty list returns before listeners are notified; a null list would throw here.
        if( shell.isDisposed() || users.isEmpty() )
        {
            return;
        }
        
        // update all account mgmt tabs
        tabsFor( UserListener.class, connection, databaseName )
            .forEach( l -> l.usersRemoved( users ) );
        
        ConnectionTreeView navi = navigator.getTreeView();
        DatabaseNode dbm = navi.findDatabaseNode( connection, databaseName );
        
        if( dbm == null )
        {
            Logger.warn( "Could not find database node for " + databaseName + "@" + connection.getDisplayName() );
            return;
        }
        
        CollectionContainer usersFolder = dbm.getUsersFolder();
        
        // Each entry is taken as a user name; names with no matching node are dropped, and the
        // tree is refreshed only when something was removed.
        List<UserNode> toDelete = (List<UserNode>) users.stream()
                .map( li -> usersFolder.findChild( (String) li ) )
                .filter( Objects::nonNull )
                .collect( Collectors.toList() );
        
        if( !toDelete.isEmpty() )
        {
            toDelete.forEach( NamedDataSource::remove );
            navi.getViewer().refresh( usersFolder );
        }
    }

    public void addDocument( final ServerConnection connection, final String databaseName, final DbRole newRole )
    {
        if( shell.isDisposed() || newRole == null )
        {
            return;
        }
        
        // update all account mgmt tabs
        tabsFor( DocumentListener.class, connection, databaseName )
                .forEach( l -> l.roleAdded( newRole ) );
        
        ConnectionTreeView navi = navigator.getTreeView();
        DatabaseNode dbm = navi.findDatabaseNode( connection, databaseName );
        
        if( dbm == null )
        {
            Logger.warn( "Could not find database node for " + databaseName + "@" + connection.getDisplayName() );
            return;
        }
        
        DocumentContainer rolesFolder = dbm.getRolesFolder();
        if( rolesFolder.getChildren().stream()
                .anyMatch( role -> role.getName().equals( newRole.getName() ) ) )
        {
            // a role with that name is already shown
            return;            
        }
        
        new DocumentNode( newRole, rolesFolder );        
        navi.getViewer().refresh( rolesFolder );
    }

    public void updateDocument( final ServerConnection connection, final String databaseName, final DbRole role )
    {
        if( shell.isDisposed() || role == null )
        {
            return;
        }
        
        // update all account mgmt tabs
        tabsFor( DocumentListener.class, connection, databaseName )
                .forEach( l -> l.roleUpdated( role ) );
        
        ConnectionTreeView navi = navigator.getTreeView();
        DatabaseNode dbm = navi.findDatabaseNode( connection, databaseName );
        
        if( dbm == null )
        {
            Logger.warn( "Could not find database node for " + databaseName + "@" + connection.getDisplayName() );
            return;
        }
        
        DocumentContainer rolesFolder = dbm.getRolesFolder();
        
        // Roles are looked up by their current name, since no old name is passed; a role missing
        // from the tree is added as a new node.
        DocumentNode roleNode = (DocumentNode) rolesFolder.findChild( role.getName() );
        if( roleNode != null )
        {
            // put new data into old node
            roleNode.setRole( role );
            
            navi.getViewer().refresh( roleNode );
        }
        else
        {
            // create new one
            new DocumentNode( role, rolesFolder );
            navi.getViewer().refresh( rolesFolder );            
        }
    }

    public void removeDocuments( final ServerConnection connection, final String databaseName, final List roles )
    {
        // As with users, an empty role list notifies nobody.
        if( shell.isDisposed() ||
                roles.isEmpty() )
        {
            return;
        }
        
        // update all account mgmt tabs
        tabsFor( DocumentListener.class, connection, databaseName )
            .forEach( l -> l.rolesRemoved( roles ) );
        
        ConnectionTreeView navi = navigator.getTreeView();
        DatabaseNode dbm = navi.findDatabaseNode( connection, databaseName );
        
        if( dbm == null )
        {
            Logger.warn( "Could not find database node for " + databaseName + "@" + connection.getDisplayName() );
            return;
        }
        
        DocumentContainer rolesFolder = dbm.getRolesFolder();
        
        // Each entry must be a String role name; unmatched names are ignored.
        List<DocumentNode> toDelete = (List<DocumentNode>) roles.stream()
                .map( r -> rolesFolder.findChild( (String) r ) )
                .filter( Objects::nonNull )
                .collect( Collectors.toList() );
        
        if( !toDelete.isEmpty() )
        {
            toDelete.forEach( NamedDataSource::remove );
            navi.getViewer().refresh( rolesFolder );
        }
    }

    private void refreshAllTabs()
    {
        // Null or disposed editors are skipped; only items whose handler is a CollectionTab are
        // refreshed.
        for( Editor composite : (Collection<Editor>) Editor.getAll() )
        {
            if( composite == null || composite.isDisposed() ) continue;
            
            ComboField[] tf = composite.getItems();
            for( ComboField key : tf )
            {
                ItemHandler item = key.getHandler();
                if( item instanceof CollectionTab )
                {
                    CollectionTab tab = (CollectionTab) item;
                    tab.refresh();
                }
            }
        }
    }
    
    public void renameNode( NamedDataSource node, String newName )
    {
        if( shell.isDisposed() ) return;
        
        DatabaseNode parent = node.getDatabaseNode();
        if( parent == null )
        {
            return;
        }
        
        // This holds the database name, not the node's name.
        String oldName = parent.getName();
        
        // make sure the connection is available
        ConnectionNode cm = parent.getConnectionNode();
        if( cm == null )
        {
            return;
        }
        ServerConnection conn = cm.getConnection();
        if( conn == null || conn.getConnectionInfo() == null )
        {
            return;
        }
        
        // collections are renamed on the server as well
        if( node instanceof CollectionNode )
        {
            // Only collection nodes are renamed on the server, and that happens before the local
            // name changes; other node types are renamed in the tree alone.
            conn.renameCollection( parent.getName(), node.getName(), newName );
        }
        
        node.setName( newName );
        
        ConnectionTreeView cnt = navigator.getTreeView();
        // refresh updates the node's children and update redraws its label, so both are needed
        // after a rename.
        cnt.getViewer().refresh( node, true );
        cnt.getViewer().update( node, null );
    }
    
    public void showCollectionError( Throwable exi )
    {
        if( shell.isDisposed() ) return;
        
        Dialogs.showException( shell, "Collection operation failed", exi );
    }
    
    public void createCollection(
            DatabaseNode databaseNode, String name, Boolean capped, List indexes )
    {
        if( shell.isDisposed() ) return;
        
        CollectionNode cn;
        
        // Tree nodes are only created when the collections folder was already loaded; otherwise cn
        // stays null and only the tab below is opened, with the database colour used instead of
        // the collection's.
        if( databaseNode.isCollectionsLoaded() )
        {
            boolean autoSharded = false;
            if( indexes.size() > 0 )
            {
                // The auto-sharded flag is taken from the first index only; an empty index list
                // leaves it false.
                autoSharded = ( (IndexField) indexes.get( 0 ) ).isAutoSharded();
            }
            
            cn = new CollectionNode( name, capped, databaseNode.getCollectionsFolder(), autoSharded );
            
            indexes.forEach( idx -> new IndexNode( (IndexField) idx, cn.getIndexesFolder() ) );
            
            final ServerConnection connection = databaseNode.getConnection();
            
            ConnectionTreeView tv = navigator.getTreeView();
            tv.getViewer().refresh( databaseNode, true );
            tv.getViewer().update( databaseNode, null );
            // The node is added and selected before the server call, so the tree shows the
            // collection even if createCollection on the connection later fails.
            tv.select( cn, true );
    
            if( connection != null )
            {
                connection.createCollection( databaseNode.getName(), name, capped, indexes );
            }
            
            // Capped collections trigger a full database refresh after creation.
            if( capped )
            {
                tv.refreshDatabase( databaseNode );
            }
        }
        else
        {
            cn = null;
        }
        
        if( AppInfo.hasFeature( EditionFeature.COLLECTION_TAB ) )
        {
            openCollectionTab(
                databaseNode.getConnection(),
                databaseNode.getName(),
                name );
        }
        else
        {
            // Without the collection tab feature a shell is opened instead, using the active
            // control of the tab group, with empty success and error callbacks.
            launchShell(
                getTabGroup().getActiveControl(),
                databaseNode.getConnection(),
                databaseNode.getName(),
                ShellOrigin.COLLECTION_FIND,
                name,
                null,
                cn == null ? databaseNode::getColor : cn::getColor,
                field -> { },
                exi -> { },
                null,
                null);
        }
    }
    
    public void addIndex( Editor editor, ServerConnection connection, String databaseName,
            IndexSpec index, boolean openTabs )
    {
        if( shell.isDisposed() ) return;
        
        ConnectionTreeView tv = navigator.getTreeView();
        DatabaseNode dbm = tv.findDatabaseNode( connection, databaseName );
        if( dbm == null )
        {
            return;
        }
        
        // As with collections, the tree node and the server index are created only when the
        // indexes folder is loaded; refreshIndexes below runs in both cases.
        if( dbm.isIndexesLoaded() )
        {
            TableDataSource vm = new TableDataSource( index, dbm.getIndexesFolder() );
            
            tv.getViewer().refresh( dbm, true );
            tv.getViewer().update( dbm, null );
            tv.select( vm, true );    
        
            // connection is dereferenced by findDatabaseNode above only through the tree view, so
            // the null check here guards just the server call.
            if( connection != null )
            {
                connection.createIndex( dbm.getName(), index );
            }
        }
        
        tv.refreshIndexes( connection, databaseName );
        
        if( openTabs )
        {
            openCollectionTabIn( editor, connection, databaseName, index );
        }
    }
    
    public void removeIndex( Editor editor, ServerConnection connection, String databaseName,
            IndexSpec index, boolean openTabs )
    {
        if( shell.isDisposed() ) return;
        
        final ConnectionTreeView tv = navigator.getTreeView();
        
        final DatabaseNode dbm = tv.findDatabaseNode( connection, databaseName );
        if( dbm == null )
        {
            return;
        }
        
        // Shared body for both paths below; validate is true only after indexes were loaded
        // asynchronously, and then every node of the database is refreshed first, skipping trees
        // already disposed.
        Consumer<Boolean> ccl = ( Boolean validate ) ->
        {
            if( validate )
            {
                dbm.forEachNode(
                    vm -> 
                    {
                        if( ! WidgetUtils.isDisposed( tv.getViewer().getTree() ) )
                        {
                            tv.getViewer().refresh( vm, true );
                        }
                    } );
            }
            
            // When no index node with that name exists the lambda returns before touching the
            // server, so neither drop nor create runs and no tab is opened.
            TableDataSource indexNode = dbm.findIndexNode( index.name );
            if( indexNode == null )
            {
                return;
            }
            
            // update GUI
            indexNode.remove();
            
            // drop and recreate on the server
            connection.dropIndex( databaseName, index.name );
            // The index is dropped and created again under the same name on the server, then a
            // fresh node is added, so the tree shows the new spec.
            connection.createIndex( databaseName, index );
            
            new TableDataSource( index, dbm.getIndexesFolder() );
    
            tv.getViewer().refresh( dbm, true );
            tv.getViewer().update( dbm, null );
            
            if( openTabs )
            {
                openCollectionTabIn( editor, connection, databaseName, index );
            }
        };
        
        Consumer<Throwable> cce = ( Throwable exi ) ->
        {
            Dialogs.showError(
                getShell(),
                "Update Operation Failed",
                "Failed to retrieve the view" );
        };
        
        // Indexes already loaded are handled synchronously; otherwise loadIndexes runs first and
        // its callback gets either an error (shown as a dialog) or null, which continues with
        // validation.
        if( dbm.isIndexesLoaded() )
        {
            ccl.accept( false );
        }
        else
        {
            connection.loadIndexes(
                databaseName,
                (Consumer<Throwable>) exi ->
                {
                    if( exi != null )
                        cce.accept( exi );
                    else
                        ccl.accept( true );
                } );
        }
    }
    
    public void createGridFsBucket( DatabaseNode dbm, String bucketName )
    {
        if( shell.isDisposed() ) return;
        
        // The bucket is created on the server only when buckets are loaded; the two collection
        // nodes use the names bucketName + ".chunks" and bucketName + ".files", e.g.
        // "photos.chunks" and "photos.files".
        if( dbm.isBucketsLoaded() )
        {
            final ServerConnection connection = dbm.getConnection();
            connection.createBucket( dbm.getName(), bucketName );
            
            CollectionNode chunksCm = new CollectionNode(
                    bucketName + ".chunks", dbm.getCollectionsFolder() );
            CollectionNode fileCm = new CollectionNode(
                    bucketName + ".files", dbm.getCollectionsFolder() );
            
            final BucketNode bm =
                new BucketNode( bucketName, dbm.getBucketsFolder() );
            
            final ConnectionTreeView tv = navigator.getTreeView();
            tv.getViewer().refresh( dbm, true );
            tv.getViewer().update( dbm, null );
            tv.select( bm, true );
        }
        
        // The GridFS tab is opened whether or not the bucket nodes were created above.
        if( AppInfo.hasFeature( EditionFeature.GRIDFS_TAB ) )
        {
            openGridFsTab(
                dbm.getConnection(),
                dbm.getName(),
                bucketName );
        }
    }

    public void createDatabase( ConnectionNode manager, String name )
    {
        if( shell.isDisposed() ) return;
        
        if( manager.getConnection() != null )
        {
            manager.getConnection().addDatabase( name );
        }
        
        // The node is added even without a server connection, so the tree always shows the new
        // database.
        new DatabaseNode( name, manager );
        
        final ConnectionTreeView tv = navigator.getTreeView();
        tv.getViewer().refresh( manager, true );
        tv.getViewer().update( manager, null );
    }
    
    public void showAddDatabaseError( Throwable exi )
    {
        if( shell.isDisposed() ) return;

        Dialogs.showException(
            shell, "Failed to add database", exi );
    }
    
    public void dropDatabases( List dbms )
    {
        if( shell.isDisposed() ) return;
        
        // Connection nodes are gathered in a set so that each one is refreshed once, even when
        // several of its databases are dropped.
        Set<ConnectionNode> affected = new HashSet();
        
        for( Object dobj : dbms )
        {
            DatabaseNode dbm = (DatabaseNode) dobj;
            
            final ConnectionNode manager = dbm.getConnectionNode();
            if( manager == null )
            {
                // A database without a connection node or usable connection ends the whole loop,
                // so later databases in the list are not dropped and the tree is not refreshed.
                return;
            }
            
            final ServerConnection connection = manager.getConnection();
            if( connection == null || connection.getConnectionInfo() == null )
            {
                return;
            }
        
            final MongoConnectionInfo mci = connection.getConnectionInfo();
            
            // close all tabs showing the dropped database
            for( Editor container : (Collection<Editor>) Editor.getAll() )
            {
                if( container == null || container.isDisposed() )
                {
                    continue;
                }
                
                final ComboField[] items = container.getItems();
                
                for( ComboField item : items )
                {
                    final ItemHandler obj = item.getHandler();
                    if( obj instanceof CollectionTab )
                    {
                        final CollectionTab dt = (CollectionTab)obj;
                        if( dt.getConnection() != null && mci.equals( dt.getConnection().getConnectionInfo() )
                                && dbm.getName().equals( dt.getDatabaseName() ) )
                        {
                            item.dispose();
                        }
                    }
                    
                    if( obj instanceof CollectionViewer )
                    {
                        final CollectionViewer dt = (CollectionViewer)obj;
                        if( dt.getConnection() != null && mci.equals( dt.getConnection().getConnectionInfo() )
                                && dbm.getName().equals( dt.getDatabaseName() ) )
                        {
                            item.dispose();
                        }
                    }
                    
                    if( obj instanceof IndexManagerTab )
                    {
                        final IndexManagerTab dt = (IndexManagerTab)obj;
                        if( dt.getConnection() != null && mci.equals( dt.getConnection().getConnectionInfo() )
                                && dbm.getName().equals( dt.getDatabaseName() ) )
                        {
                            item.dispose();
                        }
                    }
                }
            }
            
            if( manager.getConnection() != null )
            {
                manager.getConnection().removeDatabase( dbm.getName() );
            }
            
            // The node is removed from its connection node after the server call; refreshing
            // happens once per connection after the loop.
            manager.removeDatabase( dbm );
            affected.add( manager );
        }
        
        // refresh GUI
        TreeViewer dmvt = navigator.getTreeView().getViewer();
        for( ConnectionNode node : affected )
        {
            dmvt.refresh( node, true );
            dmvt.update( node, null );
        }
    }
    
    public void showDropDatabaseError( Throwable exi )
    {
        if( shell.isDisposed() ) return;
        
        Dialogs.showException(
            shell, "Failed to drop database", exi );
    }
    
    public void openSelection()
    {
       openNode( workbench.getActiveControl() );
    }
    
    void openNode( FocusableControl control )
    {
        final Editor container = control.getEditor();
        if( container == null || container.isDisposed() )
        {
            return;
        }
        
        final ConnectionTreeView navi = navigator.getTreeView();
        
        // While busy, or when the tree has focus, the navigator opens its own selection and the
        // tab items are not consulted.
        if( navi.hasFocus() || busy )
        {
            navi.openSelection();
            return;
        }
        
        final CollectionHandler item = findCollectionHandler( container );
        // A collection view is opened only for an item with a valid database name and a
        // connection; anything else goes to the navigator.
        if( item != null &&
            ! isInvalidName( item.getDatabaseName() ) &&
            item.getConnection() != null )
        {
            openCollectionView(
                control,
                item.getConnection(),
                item.getDatabaseName(),
                item.getCollectionName() );
        }
        else
        {
            navi.openNode( control );
        }
    }

    /**
     * Opens an SQL tab for the given collection if the current edition supports it.
     * If it doesn't and the SQL tab is configured as default collection view, the
     * default view is reset and the user is informed.
     * 
     * @param control The control to create the tab for.
     * @param connection The connection of the selected collection.
     * @param databaseName The name of the database that owns the collection.
     * @param collectionName The name of the collection to open.
     * @return The opened {@link SqlTab} or <code>null</code>.
     */
    public SqlTab openCollectionView( FocusableControl control, ServerConnection connection,
            String databaseName, String collectionName )
    {
        Editor container = control.getEditor();
        if( container == null || container.isDisposed() ) return null;

        // checkFeature takes the shell, so the check may involve the user; when the SQL feature is
        // missing, the SQL default view is switched to the collection view, saved and explained,
        // and null is returned.
        if( !AppInfo.checkFeature( shell, EditionFeature.SQL_QUERY ) )
        {
            if( AppSettings.getInstance().getDefaultView() == DefaultView.SQL )
            {
                AppSettings.getInstance().setDefaultView( DefaultView.COLLECTION_VIEW );
                AppSettings.getInstance().save();
                
                Dialogs.showInfo(
                    getShell(),
                    "Default View",
                    "You currently have the SQL tab configured as your default collection view.\n\n"
                            + "Unfortunately, the SQL tab is not available in your current edition of "
                            + AppInfo.getName()
                            + ".\n\nWe have activated the default collection view tab for you. You can "
                            + "change this setting at any time in the 'General' section of your preferences.");
            }
            return null;
        }
        else Telemetry.INSTANCE.logOpenedSqlTab();

        return createCollectionView( control, connection, databaseName, collectionName );
    }

    private SqlTab createCollectionView( FocusableControl control, ServerConnection connection,
            String databaseName, String collectionName )
    {
        Editor container = control.getEditor();
        ComboField item = container.createItem( control );

        // The tab is built into a freshly created item, and that item is selected only after
        // creation succeeds.
        SqlTab tab = SqlTab.create( control, 0,
                connection, databaseName, collectionName, this, item );
        
        container.setSelection( item );
        return tab;
    }
    
    public void openSelectionShell()
    {
       openShell( workbench.getActiveControl() );
    }
    
    /**
     * Opens a shell for the selected tab item. The navigator handles the request
     * instead when its tree view has focus, while busy, or when the selected item
     * can't be opened.
     * 
     * @param control The control to create the shell tab for.
     */
    public void openShell( FocusableControl control )
    {
        ConnectionTreeView navi = navigator.getTreeView();
        if( navi.hasFocus() || busy )
        {
            navi.openShell( control );
        }
        else if( ! tryOpenShell( control, cf -> { }, exi -> { } ) )
        {
            navi.openShell( control );
        }
    }
    
    /**
     * Opens a shell for the collection of the selected tab item. Items that don't
     * belong to a collection are handed to the navigator.
     * 
     * @param control The control to create the shell tab for.
     * @param cl the {@link Consumer} success callback.
     * @param ce the {@link Consumer} error callback.
     * @return <code>false</code> if no item is selected or the database name is invalid.
     */
    public boolean tryOpenShell( final FocusableControl control, final Consumer cl, final Consumer ce )
    {
        // A disposed or missing item returns false, so openShell falls back to the navigator.
        final ComboField item = control.getSelectedItem();
        if( WidgetUtils.isDisposed( item ) )
        {
            return false;
        }
        
        final ItemHandler obj = item.getHandler();
        if( obj instanceof CollectionHandler )
        {
            CollectionHandler dt = (CollectionHandler)obj;
            if( isInvalidName( dt.getDatabaseName() ) )
            {
                // An invalid database name is reported to the error callback and false is
                // returned, which also makes openShell fall back to the navigator.
                ce.accept( new IllegalArgumentException(
                    "Invalid database name: " + dt.getDatabaseName() ) );
                return false;
            }
            
            launchShell(
                control,
                dt.getConnection(), dt.getDatabaseName(),
                ShellOrigin.COLLECTION_FIND,
                dt.getCollectionName(),
                null,
                item::getColor,
                cl, ce, null, null );
        }
        else
        {
            final ConnectionTreeView navi = navigator.getTreeView();
            navi.openShell( control );
        }
        
        // True is also returned when the request was handed to the navigator, since that counts as
        // handled.
        return true;
    }
    
    /**
     * Launches the MongoDB shell for the given connection and database.
     * <p>
     * Success is reported to the supplied success callback, failures to the
     * supplied error callback.
     * 
     * @param control The control to create the shell tab for.
     * @param connection The connection information.
     * @param databaseName The name of the database to connect to.
     * @param collectionName The name of the collection.
     * @param provider Provides the colour of the tab.
     * @param onSuccess Consumer callback for the success scenario.
     * @param onError Consumer callback for the failure scenario.
     * @param parent The parent composite, or <code>null</code>.
     */
    public void launchShell( FocusableControl control, ServerConnection connection, String databaseName,
            ShellOrigin origin, String collectionName, Supplier document, LaunchOptions provider,
            Consumer onSuccess, Consumer onError, Composite parent, Consumer onDone )
    {
        // Without a connection or its connection info nothing happens and neither callback is
        // called.
        if( connection == null || connection.getConnectionInfo() == null )
        {
            return;
        }
        
        Logger.debug( "Opening IntelliShell on " + connection.getConnectionInfo().getDisplayName() + "..." );
        MongoConnectionInfo mci = connection.getConnectionInfo();
        
        // The error dialog parent is the given composite's shell when one is passed, otherwise the
        // shell of the control's editor; with parent null the control must have an editor.
        Consumer exceptionHandler = wrapShellError( onError,
                parent != null ? parent.getShell() : control.getEditor().getShell() );
        
        // the bundled legacy shell doesn't support KERBEROS and LDAP
        ShellConfig sc = mci.getShellConfig();
        // The authentication check applies only when a shell config exists, its version is a
        // legacy shell and its source is BUNDLED; every other config skips the switch.
        if( sc != null && sc.getShellVersion().isLegacyShell()
                && sc.getSource().equals( ShellSource.BUNDLED ) )
        {
            switch( connection.getConnectionInfo().getAuthMethod() )
            {
                case KERBEROS:
                case LDAP:
                    
                    new LinkMessageDialog(
                        this, 
                        parent != null ? parent.getShell() : control.getShell(),
                        "Unsupported Authentication Method", null,
                        "KERBEROS and LDAP authentication methods are not supported by "
                            + "the bundled 'mongo' shell executable.\n\n"
                            + "You can download the Enterprise 'mongo' shell from",
                        MessageDialog.INFORMATION, new String[]{ IDialogConstants.OK_LABEL },
                        0, "https://www.mongodb.com/download-center/enterprise" )
                        .open();
                    
                    // After the dialog the error is also reported through the wrapped handler, but
                    // the switch only breaks, so execution still reaches the telemetry call and
                    // launchShellTab below.
                    exceptionHandler.accept( new Exception(
                        "KERBEROS and LDAP authentication methods are not supported by "
                            + "the bundled 'mongo' shell executable.\n\n"
                            + "Please configure " + AppInfo.getName() + " to use the "
                            + "Enterprise 'mongo' shell." ) );
                    
                    break;
                    
                default: break;
            }
        }
        
        Telemetry.INSTANCE.logOpenedIntelliShell();
        
        launchShellTab(
            control,
            connection, databaseName,
            origin,
            collectionName, document,
            provider,
            onSuccess, exceptionHandler,
            parent, onDone );
    }

    public Consumer wrapShellError( Consumer consumer, Shell shell )
    {
        // The returned handler always forwards the exception to the wrapped consumer first, then
        // decides whether to show a dialog. ShellEditorException instances end there without a
        // dialog; the rethrow only sorts the exception into the catch blocks below.
        return (Consumer<Exception>) exi ->
        {
            consumer.accept( exi );
            
            String title = "Unable to open shell";
            String message = null;
            
            try
            {
                if( exi instanceof ShellEditorException )
                {
                    return;
                }
                throw exi;
            }
            catch( SshSessionException ssh )
            {
                message = "Unable to open SSH session.\n\n"
                    + ssh.getMessage()
                    + "\n\nPlease select review your connection settings.";
                Logger.error( ssh );
            }
            catch( Exception ex )
            {
                // An exception whose cause is an IllegalArgumentException with the exact message
                // "X509" gets an information box with the outer message instead of the generic
                // error dialog, and the method returns before the final dialog.
                if( ex.getCause() instanceof IllegalArgumentException &&
                        "X509".equals( ex.getCause().getMessage() ) )
                {
                    // special handling for X509 exception
                    this.shell.getDisplay().syncExec( () ->
                        MessageDialog.openInformation(
                            shell,
                            "IntelliShell",
                            ex.getMessage() ) );
                    Logger.error( ex );
                    return;
                }
                
                message = "The shell executable cannot be run due to the following reason:\n\n"
                    + ex.getMessage();
                
                Logger.error( ex );
            }
            
            // Reached only for SSH failures and other exceptions without the X509 cause; the
            // dialog is parented to this class's shell, not to the one given as argument.
            Dialogs.showError( this.shell, title, message );
        };
    }
    
}
