/*
 * Builds and runs a query profiler tab for one database. It opens the connection to profile, using
 * a replica set member when the connection is a replica set. It stacks a loading pane over a
 * results pane and fills a group-by table from an aggregation over that database's system.profile
 * collection. Picking a group-by row goes through onDocumentChanged and setCurrentDocument to a
 * results table, a query code view and an explain plan panel. The permission flags and profiling
 * status in package-visible fields drive the message bar and the profiler switch, through
 * updateStatusMessage and updateProfilerSwitch. A new tab builds its widgets in its constructor,
 * while a restored tab first reopens its saved connection off the UI thread and builds them
 * afterwards.
 */
package t3.eldanex.gui.profiler;

import static t3.eldanex.gui.profiler.model.ProfilerMessage.NO_PERMISSION;
import static t3.eldanex.gui.profiler.model.ProfilerMessage.NO_PERMISSION_TO_TURN_OFF;
import static t3.eldanex.gui.profiler.model.ProfilerMessage.NO_PERMISSION_TO_TURN_ON;
import static t3.eldanex.gui.profiler.model.ProfilerMessage.PERMISSION_TO_CONFIGURE_AND_NO_PERMISSION_TO_VIEW;
import static t3.eldanex.gui.profiler.model.ProfilerMessage.SHARDED_NOT_SUPPORTED;
import static t3.eldanex.gui.profiler.model.DocumentField.MOST_RECENT_OCCURRENCE;
import static t3.eldanex.gui.profiler.model.DocumentField.getGroupByTableColumns;
import static t3.eldanex.gui.profiler.model.DocumentField.getResultsTableColumns;
import static t3.eldanex.gui.profiler.util.ProfilerPermissions.hasConfigureOnlyPermission;
import static t3.eldanex.gui.profiler.util.ProfilerPermissions.hasFullPermission;
import static t3.eldanex.gui.profiler.util.ProfilerPermissions.hasNoPermission;
import static t3.eldanex.gui.profiler.util.ProfilerPermissions.hasToggleOnlyPermission;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

import com.mongodb.AggregationOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.pmw.tinylog.Logger;

import eldanex.gui.ConnectionSelectorMode;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.profiler.model.ProfilerMessage;
import t3.eldanex.gui.profiler.model.ProfilerFilter;
import t3.eldanex.gui.profiler.model.TimeFrame;
import t3.eldanex.gui.profiler.util.ProfilerStatusReader;
import t3.eldanex.gui.codegen.QueryTab;
import t3.eldanex.gui.selector.ConnectionSelector;
import app.utils.AppInfo;
import app.utils.ConnectionSelectedAction;
import app.utils.EditionFeature;
import t3.utils.telemetry.Telemetry;
import app.utils.BackgroundTask;
import t3.utils.common.format.DateFormats;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.errors.ConnectOptions;
import app.utils.document.Collection2;
import t3.utils.plan.ExplainResult;
import t3.utils.plan.ui.PanelMode;
import t3.utils.plan.ui.ExplainPanel;
import app.utils.gui.ImageSpinner;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerImage;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.preferences.MessageLevel;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.query.model.DataSource2;
import t3.utils.query.model.DocsQuery;
import t3.utils.scan.SchemaScanListener;
import t3.utils.state.ArgumentMap;
import t3.utils.session.DocumentNode;
import t3.utils.widgets.StyleUtils;
import t3.utils.widgets.TabFolderPanel;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.AbstractHandler;
import t3.utils.widgets.tabs.ComboField;

/**
 * Serves as a tab handler, a connection-selected action and a schema scan listener; the scan
 * callback is left empty, so scans have no effect here.
 */
public class QueryProfilerTab extends AbstractHandler implements ConnectionSelectedAction, SchemaScanListener
{
    
    /**
     * Factory for a new tab. The constructor has already connected and built the widgets, and
     * initializeUi then sets the title and registers the dispose listener that closes the
     * connections this tab opened.
     */
    public static QueryProfilerTab create(Composite parent, Connection2 connection, String database,
            ComboField tabItem)
    {
        QueryProfilerTab tab = new QueryProfilerTab(parent, connection, database, tabItem);
        tab.initializeUi();

        return tab;
    }
    
    /**
     * Creates a new QueryProfilerTab.
     * @param parent
     * @param connection
     * @param database
     * @param tabItem
     */
    public QueryProfilerTab(Composite parent, Connection2 connection, String database, ComboField tabItem)
    {
        super(parent, SWT.NONE, connection);
        
        setLayout(GridLayoutBuilder.create().build());
        
        // connect() runs while the object is still being constructed, so every field it reads is
        // assigned first. It may close the tab item and return early, and then no body is built.
        this.connection = connection;
        this.database = database;
        this.tabItem = tabItem;
        connect();
    }
    
    /**
     * Builds an empty control with no connection and only its layout. The restoring constructor
     * uses it and calls connect() later, once the saved connection is open.
     */
    public QueryProfilerTab(Composite parent, String database, ComboField tabItem)
    {
        super(parent, SWT.NONE, null);
        
        setLayout(GridLayoutBuilder.create().build());
        this.database = database;
        this.tabItem = tabItem;
    }
    
    /**
     * Checks the edition feature, picks the connection to profile, then builds the selector and
     * the body in that order before loading data and opening the other replica set members. It
     * expects connection to be set, because building the selector reads connection.isReplicaSet().
     * When the feature check fails or the member connection cannot be opened, the tab item is
     * closed and nothing is built.
     */
    private void connect()
    {
        updateTitle();
        
        if (!AppInfo.checkFeature(getShell(), EditionFeature.QUERY_PROFILER))
        {
            if (!WidgetUtils.isDisposed(tabItem))
            {
                tabItem.setClosed(true);
            }
            return;
        }
        
        ProfilerStatusReader.verifyServer(connection);
        
        // For a replica set the profiler reads from a member connection opened with the current
        // options, not from the set connection. That member is added to memberConnections so the
        // dispose listener closes it, and connectReplicaSetMembers skips those same options.
        if (connection != null && connection.isReplicaSet())
        {
            MongoConnectionInfo info = ConnectionManager.getInstance().prepareConnection(connection.getConnectionInfo(), getParent().getShell(), true);
            try
            {
                activeConnection = connectionManager.connectReplicaMember(connection.getCurrentOptions(), info);
                memberConnections.add(activeConnection);
            }
            catch (Exception e)
            {
                Dialogs.showError(getShell(), "Error connecting ", e);
                if (null != tabItem)
                {
                    tabItem.setClosed(true);
                }
                return;
            }
        }
        else
        {
            activeConnection = connection;
        }
        
        // refresh reads the selector's connection and database and fills the tables and message
        // bar built by buildLoadingArea, so both must exist before refresh is called.
        buildConnectionSelector(this);
        buildLoadingArea(this);
        
        refresh();
        
        connectReplicaSetMembers();
    }
    
    /**
     * Restores a tab from its saved state.
     * @param original
     * @param args
     */
    public QueryProfilerTab(DetailHeader original, ArgumentMap args)
    {
        // Starts from the constructor without a connection, so the widgets are built only inside
        // connect(), once the saved connection has been opened.
        this((Composite) args.get("parent"), (String) original.get("database"), (ComboField) args.get("tabItem"));
        
        initializeUi();
        
        // load opens the saved connection in the background. The callback then rebuilds the tab on
        // the UI thread and reapplies the saved combo selections and grouping mode before the
        // first reload.
        load(original, conn ->
        {
            getParent().redraw();

            // Restore the saved connection and tab state in the UI thread
            runInUi(() ->
            {
                // When connection was null, load has already stored the opened connection in it,
                // so connectionFrom finds it by id here instead of opening a second one.
                connection = connectionFrom(original);
                connect();
                // connect() closes the tab item when the feature check or the member connection
                // fails, and in that case nothing else is restored.
                if (WidgetUtils.isDisposed(tabItem)) return;
                
                connectionSelector.setActiveConnection(activeConnection);
                setConnection(activeConnection, (String) original.get("database"));
                
                // A saved index can be -1 when the combo was disposed at save time; SWT's
                // Combo.select ignores indices that are out of range.
                resultsCombo.select((Integer) original.get("resultsForCombo"));
                // The radio buttons mirror the flag: Exact query is selected when groupByQueryHash
                // is false, and Query shape when it is true.
                groupByQueryHash = (Boolean) original.get("isGroupByQueryHash");
                exactQueryButton.setSelection(!groupByQueryHash);
                queryShapeButton.setSelection(groupByQueryHash);
                // loadCollections refills the collection combo asynchronously and then selects the
                // saved index, which counts the leading "All collections" entry as index 0.
                loadCollections((Integer) original.get("collectionCombo"));
                
                reload();
            });
        });

    }

    /** Starts profiling once the tab is attached to its item: the tab's connection is selected. */
    public void start()
    {
        if (isDisposed()) return;
        // reload goes through the isReadyToLoad check, so calling start before the tab item shows
        // this control does nothing.
        reload();
    }

    private void initializeUi()
    {
        if (isDisposed()) return;
        updateTitle();
        // Closes the connections this tab opened but never the original connection.
        // activeConnection is closed here only when it is neither the original nor a member,
        // because the loop below closes the members; this way no connection is closed twice.
        addDisposeListener(e ->
        {
            if (null != activeConnection && activeConnection != connection && !memberConnections.contains(activeConnection))
            {
                ConnectionManager.getInstance().closeConnection(activeConnection);
            }
            for (Connection2 member : memberConnections)
            {
                if (member != connection) ConnectionManager.getInstance().closeConnection(member);
            }
        });
    }

    /**
     * Opens the connection of a saved state off the UI thread and hands it to the callback on the
     * UI thread; a connection that cannot be opened is logged and the tab stays empty.
     */
    private void load(DetailHeader state, Consumer<Connection2> onLoaded)
    {
        // The error callback only logs, so a failure reported there leaves the tab without widgets
        // and shows no dialog.
        BackgroundTask.loadAsync(() -> connectionFrom(state),
                e -> Logger.warn(e, "Query profiler could not restore its connection"),
                loaded -> runInUi(() ->
                {
                    // A null result means connectionFrom found no open or stored connection with
                    // the saved id, or could not connect to it.
                    if (null == loaded)
                    {
                        Logger.warn("Query profiler: the saved connection is no longer stored");
                        return;
                    }
                    // Kept so that connectionFrom finds the opened connection instead of opening another.
                    if (null == connection) connection = loaded;
                    onLoaded.accept(loaded);
                }));
    }

    /** The saved connection, taken from the open connections or opened again. */
    private Connection2 connectionFrom(DetailHeader state)
    {
        // Lookup order: with no saved id, the current connection (which may be null); then the
        // current connection if its id matches; then any open connection with that id; last, the
        // stored connection info, opened through the pool. Ids are compared as strings, so a UUID
        // matches its toString form.
        Object id = state.get("connectionId");
        if (null == id) return connection;
        if (null != connection && id.toString().equals(String.valueOf(connection.getId()))) return connection;

        ConnectionManager manager = ConnectionManager.getInstance();
        for (Connection2 open : manager.getAll())
        {
            if (id.toString().equals(String.valueOf(open.getId()))) return open;
        }
        // saveConnectionState writes the id as a UUID string, and UUID.fromString throws
        // IllegalArgumentException for any other form.
        MongoConnectionInfo info = manager.findConnection(java.util.UUID.fromString(id.toString()));
        if (null == info) return null;
        try
        {
            return manager.getConnectionPool().connect(info);
        }
        catch (Exception e)
        {
            // A failed connect is logged and returns null, which load then reports as a connection
            // that is no longer stored.
            Logger.warn(e, "Query profiler could not connect to " + info.getName());
            return null;
        }
    }

    /**
     * Defers the task to the UI thread and drops it if this tab was disposed in the meantime.
     * Background callbacks depend on this, since the tab can close while a connection is still
     * opening.
     */
    private void runInUi(Runnable task)
    {
        WidgetUtils.runAsync(() ->
        {
            if (!isDisposed()) task.run();
        });
    }

    /**
     * Lays out this control and its parent with all their descendants, so a change in size inside
     * the message bar or toolbar reaches the tab folder.
     */
    private void refreshLayout()
    {
        if (isDisposed()) return;
        layout(true, true);
        getParent().layout(true, true);
    }

    /** Refreshes the message bar, the switch and the layout after the view's mode changed. */
    void refreshView()
    {
        // buildBody creates messageBar inside connect(). Before that, for example while a restored
        // tab is still opening its connection, this returns without touching anything.
        if (isDisposed() || null == messageBar) return;
        updateStatusMessage();
        updateProfilerSwitch();
        refreshLayout();
    }

    /** Ready once the tab is shown by its item and has a connection to profile. */
    private boolean isReadyToLoad()
    {
        // The tabItem.getControl() == this check stops a tab that its item does not show yet from
        // loading. For example, start() called before the item's control is set does nothing.
        return !isDisposed() && null != activeConnection && !WidgetUtils.isDisposed(tabItem) && tabItem.getControl() == this;
    }

    /**
     * The title is "Query Profiler", followed by " - " and the database name when that name is not
     * blank, for example "Query Profiler - sales".
     */
    public void updateTitle()
    {
        if (WidgetUtils.isDisposed(tabItem)) return;

        StyledString title = new StyledString("Query Profiler");
        if (StringUtils.isNotBlank(database))
        {
            title.append(" - " + database);
        }
        
        tabItem.setStyledText(title);
    }
    
    /**
     * Builds a two-column row whose selector both shows and changes the connection and database.
     * Its callbacks clear the results and reload against the new choice.
     */
    private void buildConnectionSelector(Composite parent)
    {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        panel.setLayout(GridLayoutBuilder.create().extendedMargins(0, 0, 5, 0).spacing(8, 0).numColumns(2).build());
        connectionSelector = ConnectionSelector.create(panel, activeConnection, database, null, ConnectionSelectorMode.NONE, false);
        
        connectionSelector.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // For a replica set the selector shows the member connection opened in connect();
        // otherwise it shows the original connection.
        connectionSelector.setConnection(connection.isReplicaSet() ? activeConnection : connection);
        connectionSelector.loadData();
        connectionSelector.refreshView();
        connectionSelector.getParent().layout(true,true);
        
        connectionSelector.setOnConnect(() ->
        {
            // The selector's connection becomes active before the feature check, so the field
            // follows the selector even when the edition lacks the profiler.
            activeConnection = connectionSelector.getConnection();
            
            if (!AppInfo.checkFeature(getShell(), EditionFeature.QUERY_PROFILER)) return;
            
            // Order matters. The loading pane goes up and the old rows are cleared; the new
            // connection is then pushed into the tables before refresh reads it, and reload
            // finally asks the tab opener to select the item.
            showLoading();
            resetResults();
            connectionSelector.selectDatabase(database);
            setConnection(activeConnection, database);
            refresh();
            reload();
            refreshLayout();
        });
        
        connectionSelector.setOnDatabaseChanged(() ->
        {
            // Same sequence as a connection change, except that the database comes from the
            // selector and the connection stays the same.
            database = connectionSelector.getDatabase();
            if (!AppInfo.checkFeature(getShell(), EditionFeature.QUERY_PROFILER)) return;
            
            showLoading();
            resetResults();
            setConnection(activeConnection, database);
            refresh();
            reload();
            refreshLayout();
        });

        connectionSelector.getParent().layout(true,true);

    }

    /**
     * Opens a connection to every other replica set member and adds each one to the selector, so
     * the user can choose which member's profile to read. It returns early when the connection is
     * not a replica set or lists at most one member. With three members, for example, the one
     * matching the current options is skipped and two are opened.
     */
    private void connectReplicaSetMembers()
    {
        if (null == connection) return;
        
        Composite parent = connectionSelector.getParent();
        if (!connection.isReplicaSet() || null == connection.getReplicaSetMembers() || connection.getReplicaSetMembers().size() <= 1)
        {
            return;
        }
        
        showLoadingMessage("Connecting to replicaset members...");
        
        // prepareConnection runs once, on the UI thread, before the async block, and the same info
        // is reused for every member.
        MongoConnectionInfo info = ConnectionManager.getInstance().prepareConnection(connection.getConnectionInfo(), parent.getShell(), true);
        
        
        // The member loop runs after the current UI event, after refresh has started. A disposed
        // parent means the tab closed in between, so nothing is opened.
        WidgetUtils.runAsync(() ->
        {
            if (WidgetUtils.isDisposed(parent)) return;
            
            List<String> failures = new ArrayList<>();
            for (ConnectOptions options : connection.getReplicaSetMembers())
            {
                // Each member is tried separately, so one failure does not stop the others;
                // failures are collected and reported together below.
                try
                {
                    if (options.equals(connection.getCurrentOptions())) continue;
                    
                    Connection2 member = connectionManager.connectReplicaMember(options, info);
                    memberConnections.add(member);
                    connectionSelector.setConnection(member);
                    connectionSelector.loadData();
                    connectionSelector.refreshView();
                    connectionSelector.getParent().layout(true,true);
                }
                catch (Exception e)
                {
                    Logger.error(String.format("Query Profiler: Connection to replica set member \"%s\" is failed.", options.toString()), e);
                    failures.add(e.getMessage());
                }
            }
            
            // All failure messages go into a single dialog, separated by blank lines, instead of
            // one dialog per member.
            if (CollectionUtils.isNotEmpty(failures))
            {
                Dialogs.showError(getShell(), "Error connecting", 
                        StringUtils.join(failures, "\n\n\n"));
            }
        });
    }
    
    /**
     * The text changes only while the loading pane is on top of the stack; once results are
     * showing, the message is dropped. The label's grandparent is the loading panel, which is laid
     * out again so the new text width counts.
     */
    private void showLoadingMessage(String message)
    {
        if (WidgetUtils.isDisposed(loadingLabel)) return;

        if (stackLayout.topControl == loadingPane)
        {
            loadingLabel.setText(message);
            loadingLabel.getParent().getParent().layout(true,true);
        }
    }
    
    /**
     * contentPane stacks two children, the loading panel and the results pane. showLoading and
     * showResults switch between them by setting topControl. It starts on the loading panel with
     * the spinner running.
     */
    private void buildLoadingArea(Composite parent)
    {
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 8;
        
        contentPane = new Composite(parent, SWT.NONE);
        contentPane.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, true).build());
        contentPane.setLayout(stackLayout);

        loadingPane = buildLoadingPanel(contentPane);
        buildBody(contentPane);
        
        loadingSpinner.start();
        stackLayout.topControl = loadingPane;
        contentPane.layout();
    }

    /**
     * Places the spinner above the label. The spinner cell aligns to the bottom and the label cell
     * to the top of two grabbing rows, which centres the pair vertically with a gap of 20 pixels.
     */
    private Composite buildLoadingPanel(Composite parent)
    {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.noMargins().extendedMargins(0, 0, 8, 8).spacing(SWT.DEFAULT,20).build());
        panel.setLayoutData(GridDataBuilder.fill().grab(true, true).hint(SWT.CENTER, SWT.CENTER).build());

        Composite spinnerPanel = new Composite(panel, SWT.NONE);
        spinnerPanel.setLayout(GridLayoutBuilder.noMargins().spacing(0, 0).build());
        spinnerPanel.setLayoutData(GridDataBuilder.fill().grab(true, true).hint(SWT.CENTER, SWT.END).build());
        
        loadingSpinner = SpinnerFactory.create(spinnerPanel, SWT.NONE, SpinnerImage.Spinner64x64);
        
        Composite labelPanel = new Composite(panel, SWT.NONE);
        labelPanel.setLayout(GridLayoutBuilder.noMargins().build());
        labelPanel.setLayoutData(GridDataBuilder.fill().grab(true, true).hint(SWT.CENTER, SWT.BEGINNING).build());
        
        loadingLabel = new Label(labelPanel, SWT.NONE);
        loadingLabel.setLayoutData(GridDataBuilder.fill().hint(SWT.FILL, SWT.FILL).grab(true, false).build());
        
        return panel;
    }

    /**
     * Rows of the results pane from top to bottom: the message bar; a bordered box with the
     * toolbar and the group-by table; then a two-column split with the results table on the left
     * and the query code and explain plan on the right.
     */
    private void buildBody(Composite parent)
    {
        resultsPane = new Composite(parent, SWT.NONE);
        resultsPane.setLayout(GridLayoutBuilder.create().spacing(0, 0).spacing(0, 8).extendedMargins(0, 0, 0, 0).build());
        resultsPane.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, true).build());

        Composite messagePanel = new Composite(resultsPane, SWT.NONE);
        messagePanel.setLayout(GridLayoutBuilder.create().spacing(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).build());
        messagePanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        buildMessageBar(messagePanel);
        
        Composite toolbarPanel = new Composite(resultsPane, SWT.BORDER);
        toolbarPanel.setLayout(GridLayoutBuilder.create().spacing(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).build());
        toolbarPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        buildToolbar(toolbarPanel);
        WidgetUtils.attachListeners(toolbarPanel);
                
        buildGroupByTable(toolbarPanel);
        
        Composite splitPanel = new Composite(resultsPane, SWT.NONE);
        splitPanel.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(true).spacing(0, 0).spacing(8, 0).extendedMargins(0, 0, 0, 8).build());
        splitPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        buildGroupByArea(splitPanel);
        buildQueryCodeArea(splitPanel);
    }

    /**
     * Left stack of the split. It holds the results table panel and a placeholder, and
     * explainToggle chooses between them; it starts on the placeholder until a group-by row is
     * chosen.
     */
    private void buildGroupByArea(Composite parent)
    {
        StackLayout layout = new StackLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        panel.setLayout(layout);
        
        Composite explainPlanTabs = buildResultsTable(panel);
        Composite placeholder = buildNoResultPanel(panel);
        
        layout.topControl = placeholder;
        
        explainToggle  = show ->
        {
            layout.topControl = show ? explainPlanTabs : placeholder;
            explainPlanTabs.layout(true, true);
        };
        explainToggle.accept(false);
    }

    /**
     * Right stack of the split. It holds the query code and explain plan tabs and a placeholder,
     * and queryCodeToggle chooses between them.
     */
    private void buildQueryCodeArea(Composite parent)
    {
        StackLayout layout = new StackLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        panel.setLayout(layout);
        
        Composite editorTabs = buildQueryCodeTabs(panel);
        Composite placeholder = buildNoResultPanel(panel);
        
        layout.topControl = placeholder;
        
        queryCodeToggle = show ->
        {
            layout.topControl = show ? editorTabs : placeholder;
            panel.layout(true, true);
        };
        queryCodeToggle.accept(false);
    }
    
    /**
     * Two grabbing rows, with the icon aligned to the bottom of the upper row and the disabled
     * text to the top of the lower row, centre the hint inside the empty panel.
     */
    public Composite buildNoResultPanel(Composite parent)
    {
        Composite placeholder = new Composite(parent, SWT.BORDER);
        placeholder.setLayout(GridLayoutBuilder.create().build());
        placeholder.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, true).build());
        
        Label icon = new Label(placeholder, SWT.NONE);
        icon.setLayoutData(GridDataBuilder.create().hint(SWT.CENTER, SWT.END).grab(true, true).build());
        icon.setImage(IconFactory.getImage(IconName.Info));
        
        Label text = new Label(placeholder, SWT.NONE);
        text.setLayoutData(GridDataBuilder.create().hint(SWT.CENTER, SWT.BEGINNING).grab(true, true).build());
        text.setEnabled(false);
        text.setText("Select a result from the table above to see data here.");
        
        return placeholder;
    }
    
    private void buildMessageBar(Composite parent)
    {
        // The bar starts hidden; updateStatusMessage and showUnsupportedServer show it when they
        // have a message.
        messageBar = new ProfilerMessageBar(parent, MessageLevel.INFO);
        messageBar.hideMessage();
    }

    /**
     * Lays out four columns: the label, the switch, the info button, and a right panel that takes
     * the remaining width. The filter row below spans all four columns.
     */
    private void buildToolbar(Composite parent)
    {
        Composite toolbar = new Composite(parent, SWT.NONE);
        toolbar.setLayout(GridLayoutBuilder.noMargins().spacing(0, 0).extendedMargins(8, 8, 5, 5).numColumns(4).build());
        toolbar.setLayoutData(GridDataBuilder.fill().hint(SWT.FILL, SWT.FILL).grab(true, false).build());
                
        Label profiler = new Label(toolbar, SWT.NONE);
        profiler.setText("Profiler");
        
        profilerSwitch = new ActionBar(toolbar, SWT.NONE);
        profilerSwitch.setReadOnly(false);
        profilerSwitch.addListener(new AlwaysShowAuthDbListener(this));
        
        ToolBar info = (ToolBar) WidgetFactory.INFO_BUTTON.create(toolbar);
        info.setLayoutData(GridDataBuilder.fill().hint(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        WidgetUtils.setTooltip(info, ProfilerMessage.QUERY_PROFILER_INFO_MESSAGE.getMessage(), 200);
        
        Composite rightPanel = new Composite(toolbar, SWT.NONE);
        rightPanel.setLayoutData(GridDataBuilder.create().grab(true, true).hint(SWT.END, SWT.CENTER).build());
        rightPanel.setLayout(GridLayoutBuilder.create().numColumns(3).build());

        Label groupByLabel = new Label(rightPanel, SWT.NONE);
        groupByLabel.setText("Group by:");
        
        exactQueryButton = new Button(rightPanel, SWT.RADIO);
        exactQueryButton.setLayoutData(GridDataBuilder.create().build());
        exactQueryButton.setText("Exact query");
        exactQueryButton.setSelection(true); 
        
        // Exact query starts selected, so groupByQueryHash is set to false here to match it,
        // replacing the field's initial true.
        groupByQueryHash = false;
        exactQueryButton.addSelectionListener(new ProfilerModeListener(this));
        
        queryShapeButton = new Button(rightPanel, SWT.RADIO);
        queryShapeButton.setLayoutData(GridDataBuilder.create().build());
        queryShapeButton.setText("Query shape");
        queryShapeButton.setSelection(false);
        
        queryShapeButton.addSelectionListener(new ManualDbListener(this));

        Composite filterPanel = new Composite(toolbar, SWT.NONE);
        filterPanel.setLayoutData(GridDataBuilder.create().span(4, 1).grab(true, false).build());
        filterPanel.setLayout(GridLayoutBuilder.noMargins().numColumns(4).build());

        Label collectionLabel = new Label(filterPanel, SWT.NONE);
        collectionLabel.setText("Collection:");
        collectionCombo = new Combo(filterPanel, SWT.READ_ONLY);
        // Changing either filter runs the group-by query again through reloadFiltered.
        collectionCombo.addListener(SWT.Selection, e -> reloadFiltered());

        Label resultsLabel = new Label(filterPanel, SWT.NONE);
        resultsLabel.setText("Results for the last:");
        resultsCombo = new Combo(filterPanel, SWT.READ_ONLY);
        resultsCombo.setItems(TimeFrame.getDurationDescriptions());
        // The index used is the enum ordinal, so the description array is taken to be in
        // declaration order.
        resultsCombo.select(TimeFrame.LAST_8_HOURS.ordinal());
        resultsCombo.addListener(SWT.Selection, e -> reloadFiltered());
    }

    /** Reads the profile again with the collection and time frame just chosen. */
    private void reloadFiltered()
    {
        // Controls stay disabled while new data loads; fetchDocuments enables them again if it
        // fails.
        if (!AppInfo.checkFeature(getShell(), EditionFeature.QUERY_PROFILER)) return;
        setControlsEnabled(false);
        refreshData(false);
        refreshView();
    }

    /**
     * toggleStatus true means the failed attempt was to turn profiling on, and false means it was
     * to turn it off.
     */
    final void logProfilerSwitch(boolean toggleStatus, String message) {
        // logs a failed attempt to turn profiling on or off
        if (toggleStatus) {
            Telemetry.INSTANCE.logQueryProfilerOnFailed(message);
        } else {
            Telemetry.INSTANCE.logQueryProfilerOffFailed(message);
        }
    }

    private void buildGroupByTable(Composite parent)
    {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().build());
        panel.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).span(2, 1).grab(true, true).build());

        // The table is created with the connection that is active at build time; setConnection
        // points it at a new one later.
        groupByTable = new StateMap(this, panel, activeConnection, TableMode.GROUP_BY_TABLE);
    }
    
    private Composite buildResultsTable(Composite parent)
    {
        Composite panel = new Composite(parent, SWT.BORDER);
        panel.setLayout(GridLayoutBuilder.create().build());
        panel.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, true).build());
        
        // Like the group-by table, this starts on the connection active at build time and follows
        // setConnection afterwards.
        resultsTable = new ProfilerDocumentsPanel(this, panel, activeConnection, TableMode.RESULTS_TABLE);
        
        
        return panel;
    }
    
    private Composite buildQueryCodeTabs(Composite parent)
    {
        // Two tabs, query code first and explain plan second; ExplainPlanTabListener is told when
        // the selected tab changes.
        TabFolderPanel tabs = new TabFolderPanel(parent, true);
        tabs.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, true).build());
        
        tabs.addItemAtEnd("Query Code", buildQueryCodeView(tabs));
        
        explainPlanView = new ExplainPanel(tabs, PanelMode.QUERY_PROFILER);
        tabs.addItemAtEnd("Explain plan", explainPlanView);
        tabs.addSelectionListener(new ExplainPlanTabListener(this));

        return tabs;
    }


    /**
     * Offers the collection, aggregation and shell forms of the same query. profileCursor is still
     * null when the body is first built, because fetchDocuments has not run yet, and setQueryCode
     * fills the view later.
     */
    private Composite buildQueryCodeView(Composite parent)
    {
        queryCodeView = new ShellTabPanel(parent, SWT.NONE, QueryTab.QUERY_PROFILER);
        queryCodeView.setLayout(GridLayoutBuilder.noMargins().numColumns(1).equalWidth(false).spacing(0, 5).spacing(8, 5).extendedMargins(0, 0, 0, 0).build());
        queryCodeView.setLayoutData(GridDataBuilder.fill().hint(SWT.FILL, SWT.FILL).grab(true, true).build());
        queryCodeView.setEditorLayoutData(GridDataBuilder.fill().hint(SWT.FILL, SWT.FILL).grab(true, true).build());
        queryCodeView.addCollectionItem();
        queryCodeView.addAggregationItem();
        queryCodeView.addIntelliShellItem();
        queryCodeView.setQuery(profileCursor);
        return queryCodeView;
    }
        
    /**
     * Rebuilds both tables from scratch. The group-by columns depend on groupByQueryHash, so
     * switching the grouping mode needs this before new rows arrive; it runs on every showResults.
     */
    private void updateProfilerStatusView()
    {
        groupByTable.disposeTable();
        groupByTable.setColumns(getGroupByTableColumns(groupByQueryHash));
        
        resultsTable.disposeTable();
        resultsTable.setColumns(getResultsTableColumns());
    }

    
    /**
     * With no active connection, only the title and the layout are refreshed. Otherwise the
     * collection list reloads with "All collections" selected, and data is requested again with
     * reselectShell true.
     */
    private void refresh()
    {
        updateTitle();
        
        if (null != activeConnection)
        {
            showLoadingMessage("Connecting to "+activeConnection.getDisplayName());
            loadCollections(0);
            refreshData(true);
        }
        
        layout(true, true);
        refreshLayout();
    }
    
    
    /**
     * Keeps both tables on the same connection as the tab. The null checks cover calls made before
     * buildBody has created the tables.
     */
    private void setConnection(Connection2 conn, String database)
    {
        activeConnection = conn;
        this.database = database;
        if (null != groupByTable)
        {
            groupByTable.setConnection(conn);
        }
        if (null != resultsTable)
        {
            resultsTable.setConnection(conn);
        }
    }

    private void loadCollections(int sel)
    {
        if (null == activeConnection) return;
        
        WidgetUtils.runAsync(() -> {
            if (WidgetUtils.isDisposed(collectionCombo)) return;
            
            // The combo is reset to the single entry "All collections", so index 0 always means no
            // collection filter and real collections start at index 1.
            collectionCombo.setItems(new String[] {"All collections"});
            try
            {
                List<String> collections = activeConnection.listCollectionNames(database, true);
                if (CollectionUtils.isNotEmpty(collections))
                {
                    for (String coll : collections)
                    {
                        // The profile collection itself is left out of the filter list.
                        if ("system.profile".equals(coll)) continue;
                        
                        collectionNames.add(coll);
                        collectionCombo.add(coll);
                    }
                }
            }
            catch (Exception e)
            {
                // failures to list the collections are ignored
            }
            // This runs whether or not listing succeeded, and a failed listing leaves only "All
            // collections". An index past the items, such as 3 when only that entry loaded, is
            // ignored by SWT's Combo.select.
            collectionCombo.select(sel);
        });
    }
    
    /**
     * Copies the selector's current connection and database into the tab, then reads profiler data
     * in the background. activeConnection must be non-null here. SRV-format or sharded connections
     * are never read: the results pane is shown with an error message instead.
     */
    public void refreshData(boolean reselectShell)
    {        
        if (!WidgetUtils.isDisposed(connectionSelector) && null != connectionSelector.getConnection() && null != connectionSelector.getDatabase())
        {
            setConnection(connectionSelector.getConnection(), connectionSelector.getDatabase());
        }
        
        if (activeConnection.isSrvFormatOrSharded())
        {
            showResults();
            showUnsupportedServer(SHARDED_NOT_SUPPORTED);
            return;
        }

        // NodeContentProvider runs off the UI thread and its result goes to RefreshCallback
        // together with reselectShell. The load is scheduled through runAsync so it starts after
        // the current UI event, and no error handler is passed.
        WidgetUtils.runAsync(() -> BackgroundTask.loadAsync(
                new NodeContentProvider(this), 
                null, 
                new RefreshCallback(this, reselectShell)));
    }

    final void updateStatusMessage() // updates the message bar from the permissions and profiling status
    {
        // Branch order decides which message wins: configure-only permission first, then
        // toggle-only permission split by profiling status, then no permission, then the no-data
        // notice, and last the status message from the profiler service. With full permission and
        // no profiling status, no branch matches and the bar is hidden.
        StyledString statusMessage = null;
        boolean hideLabels = false;
        
        if (hasConfigureOnlyPermission(permissionFlags))
        {
            disableControls();
            statusMessage = PERMISSION_TO_CONFIGURE_AND_NO_PERMISSION_TO_VIEW.getStyledFullMessage();
            hideLabels = true;
            messageBar.setLevel(MessageLevel.WARNING);
        }
        else if (hasToggleOnlyPermission(permissionFlags) && null != profilingStatus && profilingStatus.isReadOnly())
        {
            statusMessage = NO_PERMISSION_TO_TURN_OFF.getStyledFullMessage();
            hideLabels = true;
            messageBar.setLevel(MessageLevel.WARNING);
        }
        else if (hasToggleOnlyPermission(permissionFlags) && null != profilingStatus && !profilingStatus.isReadOnly())
        {
            statusMessage = NO_PERMISSION_TO_TURN_ON.getStyledFullMessage();
            hideLabels = true;
            messageBar.setLevel(MessageLevel.WARNING);
        }
        else if (hasNoPermission(permissionFlags))
        {
            statusMessage = NO_PERMISSION.getStyledFullMessage();
            hideLabels = true;
            messageBar.setLevel(MessageLevel.WARNING);
            disableControls();
        }
        else if (null != profilingStatus && profilingStatus.isReadOnly() && !groupByTable.hasMoreSlices()) // NO DATA
        {
            // The no-data message is the short message with the frame's description put in for its
            // format specifier, followed by the full message; the highlighting is computed from
            // the short part only. If the results combo is disposed, the message stays null and
            // the bar is hidden, although the level is still set to info.
            if (!WidgetUtils.isDisposed(resultsCombo))
            {
                String duration = TimeFrame.getDurationFilter(resultsCombo.getText()).getMessage();
                ProfilerMessage NO_DATA = ProfilerMessage.ON_READ_AND_WRITE_NO_SLOW_QUERY_MATCHING_WITH_TIMEFRAME;
                String noDataMessage = String.format(NO_DATA.getShortMessage(), duration);
                statusMessage = new StyledString();
                statusMessage.append(noDataMessage).append(" ");
                statusMessage.append(NO_DATA.getMessage());
                StyleUtils.applyStyles(statusMessage, ProfilerStatusReader.highlightStyles(noDataMessage));
            }
            messageBar.setLevel(MessageLevel.INFO);
        }
        else if (null != profilingStatus)
        {
            statusMessage = connectionManager.getStatusMessage(profilingStatus);
            hideLabels = true;
            messageBar.setLevel(MessageLevel.WARNING);
        }
                
        if (null != statusMessage)
        {
            messageBar.setHideLabels(hideLabels);
            messageBar.setMessage(statusMessage);
            messageBar.showMessage();
        }
        else
        {
            messageBar.hideMessage();
        }
        // Relays out the results pane, because showing or hiding the bar changes its height.
        resultsPane.layout(true, true);
    }
    
    /**
     * Besides disabling the filters and both tables' controls, this also calls the group-by
     * table's disableTable.
     */
    private void disableControls()
    {
        setControlsEnabled(false);
        if (null != groupByTable)
        {
            groupByTable.disableTable();
        }
    }
    
    /**
     * Unlike updateStatusMessage, this always shows the bar at error level with its labels
     * visible, and it also disables the profiler switch. It logs telemetry on every call.
     */
    void showUnsupportedServer(ProfilerMessage reason)
    {
        Telemetry.INSTANCE.logQueryProfilerUnsupportedServer();

        StyledString  message = reason.getStyledFullMessage();
        messageBar.setLevel(MessageLevel.ERROR);
        
        setControlsEnabled(false);
        profilerSwitch.setEnabled(false);
        
        if (null != message)
        {
            messageBar.setHideLabels(false);
            messageBar.setMessage(message);
            messageBar.showMessage();
        }
        resultsPane.layout(true, true);
    }
    
    /**
     * The switch's read-only state follows the profiling status when one is known. The switch is
     * enabled with full or configure-only permission and disabled with toggle-only or no
     * permission; for flags that match none of these, its enabled state stays as it was.
     */
    final void updateProfilerSwitch()
    {
        if (null != profilingStatus)
        {
            profilerSwitch.setReadOnly(profilingStatus.isReadOnly());
        }
        
        if (hasFullPermission(permissionFlags))
        {
            profilerSwitch.setEnabled(true);
        }   
        else if (hasConfigureOnlyPermission(permissionFlags))
        {
            profilerSwitch.setEnabled(true);
        }
        else if (hasToggleOnlyPermission(permissionFlags))
        {
            profilerSwitch.setEnabled(false);
        }
        else if (hasNoPermission(permissionFlags))
        {
            profilerSwitch.setEnabled(false);
        }    
        profilerSwitch.redraw();
    }
        
    /**
     * A null document, meaning no group-by row is chosen, sets both halves of the split back to
     * placeholders and clears the results table. Otherwise both halves are shown and the results
     * table is queried for the chosen row.
     */
    final void onDocumentChanged(Collection2 doc)
    {
        if (null == doc)
        {
            explainToggle.accept(false);
            queryCodeToggle.accept(false);
        }
        else
        {
            explainToggle.accept(true);
            queryCodeToggle.accept(true);
        }
        updateStatusMessage();
        updateProfilerSwitch();
        loadResultsTable(doc);
    }
    
    /**
     * A null document clears the code view. For a document whose query cannot be built, the view
     * keeps its previous query. The explain plan is updated in both cases.
     */
    public void setCurrentDocument(Collection2 doc)
    {
        if (null == doc)
        {
            setQueryCode(null);
        }
        else
        {
            DocsQuery pipeline = ProfilerStatusReader.buildQuery(activeConnection, database, doc);
            if (null != pipeline)
            {
            	setQueryCode(pipeline);
            }
        }
        updateExplainPlan(doc);
    }
    
    
    /**
     * Builds the group by pipeline from the current filters and runs it in
     * the group by table.
     */
    public void fetchDocuments()
    {
    	try
    	{
            // Stages run in this order: the collection filter, the time filter, then the grouping
            // stages, which are chosen by groupByQueryHash and built for the server version.
            List<Document> docs = new ArrayList<>();
            
            docs.addAll(buildFilterDocuments());
            
            docs.addAll(ProfilerStatusReader.buildPipeline(activeConnection.getServerVersion(), 
                    groupByQueryHash 
                        ? ProfilerStatusReader.groupByHashPipeline() 
                        : ProfilerStatusReader.groupByShapePipeline()
                    ));

            // The aggregation always targets system.profile in the current database, and the
            // resulting source is kept in profileCursor.
            profileCursor = DataSource2.create(database, 
                    "system.profile", 
                    docs, 
                    AggregationOptions.builder().build());
            
            // log group by table query 
            if (CollectionUtils.isNotEmpty(docs))
            {
            	String message = "Group by table query : [" + StringUtils.join(docs.stream()
            	                                                                    .map(doc -> doc.toJson())
            	                                                                    .toList(), ",") + "]";
				Logger.debug(message);
            }
            
            // The running query is cancelled before the new runner is set, and the first page is
            // then requested at offset 0 with the table's page size.
            groupByTable.cancelCurrentQuery();
            groupByTable.setQueryRunner(profileCursor);
            groupByTable.runQuery(groupByTable.getPageSize(), 0);
    	}
    	catch (Exception e)
    	{
            // On failure the controls are enabled again, because reloadFiltered disables them
            // before reading.
            Logger.error("Query profiler failed to retrieve documents : ", e);
            if (!WidgetUtils.isDisposed(getShell()))
            {
                Dialogs.showError(getShell(), "Retrieve Documents", "Couldn't retrieve documents" + e.getMessage());
            }
            setControlsEnabled(true);
    	}
    }
    
    /**
     * Builds the pipeline for the individual profile entries behind one group-by row: a namespace
     * filter, a time filter, match stages that depend on the grouping mode, and a final sort. It
     * runs with a size of 1000 from offset 0.
     */
    private void loadResultsTable(Collection2 doc)
    {
        if (!AppInfo.checkFeature(getShell(), EditionFeature.QUERY_PROFILER)) return;

        if (null == activeConnection || null == doc)
        {
            resultsTable.resetResults();
            return; 
        }

        // The row's ns child is read as a String and passed to namespaceFilter, which may return
        // null, in which case no namespace stage is added.
        String ns = (String) doc.getChild("ns").getValue();
        List<Document> pipeline = new ArrayList<>();
        
        Document nsOnly = ProfilerStatusReader.namespaceFilter(ns);
        if (null != nsOnly)
        {
            pipeline.add(nsOnly);
        }
        
        // The frame filter's upper bound on ts is replaced: its $lt is removed, and when the row
        // has a most recent occurrence, $lte that date is added. For example, for a row whose most
        // recent occurrence was 10:15, the listed entries stop at 10:15 inclusive, matching the
        // row, while the filter's other bounds stay.
        Document times = ProfilerStatusReader.durationFilter(resultsCombo.getText());
        if (null != times)
        {
            ((Document)((Document)times.get("$match")).get("ts")).remove("$lt");
            
            /*
             * Limits the time interval to match the one being used in the group
             * by table.
             */
            Date mostRecent = (Date) doc.getChild(MOST_RECENT_OCCURRENCE.getFieldName()).getValue();
            if (null != mostRecent)
            {
                ((Document)((Document)times.get("$match")).get("ts")).append("$lte", mostRecent);
            }
            
            pipeline.add(times);
        }
        
        // In hash mode the stages come from buildResultsPipeline, otherwise from the fallback
        // pipeline. A null fallback returns before any query runs, leaving the table as it was.
        if (groupByQueryHash)
        {
            pipeline.addAll(ProfilerStatusReader.buildResultsPipeline(activeConnection.getServerVersion(), doc));
        }
        else
        {
            List<Document> fallback = ProfilerStatusReader.buildFallbackPipeline(activeConnection.getServerVersion(), doc);
            if (null == fallback) return;
            
            pipeline.addAll(fallback);
        }
        // The sort stage always comes last, after every filter.
        pipeline.add(ProfilerStatusReader.finalSortStage());

        DataSource2 query = DataSource2.create(database, 
                "system.profile", 
                pipeline, 
                AggregationOptions.builder().build());
        
        // log results table query 
        if (CollectionUtils.isNotEmpty(pipeline))
        {
        	String message = "Results table query : [" + StringUtils.join(pipeline.stream()
        	                                                                      .map(d -> d.toJson())
        	                                                                      .toList(), ",")+"]";
			Logger.debug(message);
        }
        
        resultsTable.setQueryRunner(query);
        resultsTable.runQuery(1000, 0);
    }
    
    /**
     * Pushes the query into the code view and refreshes its aggregation and collection forms; a
     * null query is passed on as it is.
     */
    private void setQueryCode(DocsQuery query)
    {
        if (WidgetUtils.isDisposed(queryCodeView)) return;
        
        queryCodeView.setQuery(query);
        queryCodeView.updateAggregationItem();
        queryCodeView.updateCollectionItem();
        queryCodeView.layout(true, true);
    }
    
    /**
     * Handles three cases. No document shows an empty plan with a warning and hides the plan; a
     * document whose execStats child is a document shows a plan built from it, with the time it
     * ran; any other document shows a plan marked unavailable, with a warning.
     */
    private void updateExplainPlan(Collection2 doc)
    {
        if (WidgetUtils.isDisposed(explainPlanView) ||
            null == activeConnection) return;
        
        if (null == doc)
        {
            ExplainResult plan = ExplainResult.create(new Document(), activeConnection.getSettings());
            explainPlanView.showResult(plan);
            explainPlanView.showMessage("No data available to show the explain plan.", MessageLevel.WARNING.getBackgroundColor());
            
            explainPlanView.hidePlan();
        }
        else if (null != doc.getChild("execStats") && doc.getChild("execStats").isDocument())
        {
            ExplainResult plan = ExplainResult.create(
                    ProfilerStatusReader.explainDocument(database, doc), 
                    activeConnection.getSettings());
            explainPlanView.showResult(plan);
            
            // The time shown comes from the entry's ts value, formatted as a time.
            String time = DateFormats.timeFormat.format(doc.getChild("ts").getValue());
            explainPlanView.showMessage("Query plan and execution statistics when the query ran at " + time, MessageLevel.INFO.getBackgroundColor());
        }
        else
        {   // The query plan is not available for this document
            ExplainResult plan = ExplainResult.create(
                    new Document().append("unavailableQueryPlan", true), 
                    activeConnection.getSettings());
            explainPlanView.showResult(plan);
            explainPlanView.showMessage("The query plan is not available for this query.", MessageLevel.WARNING.getBackgroundColor());
        }
    }
    
    /**
     * Clears both tables and shows the results pane, which also rebuilds their columns. The switch
     * is disabled first, and updateProfilerSwitch then enables it again where the permission flags
     * allow.
     */
    final void resetResults()
    {
        groupByTable.resetResults();
        resultsTable.resetResults();
        showResults();
        profilerSwitch.setEnabled(false);
        updateStatusMessage();
        updateProfilerSwitch();
    }
    
    /**
     * Each widget is checked for disposal first, so for widgets already disposed or never built
     * nothing is done. Enabling the tables restores their navigation state instead of enabling
     * every control, so paging matches the rows loaded.
     */
    final void setControlsEnabled(boolean shouldEnable)
    {
        if (!WidgetUtils.isDisposed(exactQueryButton))
        {
            exactQueryButton.setEnabled(shouldEnable);
        }
        if (!WidgetUtils.isDisposed(queryShapeButton))
        {
            queryShapeButton.setEnabled(shouldEnable);
        }
        if (!WidgetUtils.isDisposed(collectionCombo))
        {
            collectionCombo.setEnabled(shouldEnable);
        }
        if (!WidgetUtils.isDisposed(resultsCombo))
        {
            resultsCombo.setEnabled(shouldEnable);
        }
        if (null != groupByTable && shouldEnable)
        {
            groupByTable.updateNavigationState();
        }
        else if (null != groupByTable)
        {
            groupByTable.disableControls();
        }
        if (null != resultsTable && shouldEnable)
        {
            resultsTable.updateNavigationState();
        }
        else if (null != resultsTable)
        {
            resultsTable.disableControls();
        }
    }
    
    /**
     * Stops the spinner, brings the results pane to the top and rebuilds both tables' columns
     * through updateProfilerStatusView, which disposes each table first.
     */
    final void showResults()
    {
        loadingSpinner.stop();
        stackLayout.topControl = resultsPane;
        contentPane.layout();
        updateProfilerStatusView();
    }
    
    /**
     * Brings the loading pane back with a running spinner; showLoadingMessage texts take effect
     * only while it is on top.
     */
    private void showLoading()
    {
        loadingSpinner.start();
        stackLayout.topControl = loadingPane;
        contentPane.layout();
    }
    
    /**
     * With no collection selected an empty name is passed. collectionFilter also receives the
     * listed names and the database and may return null, in which case no collection stage is
     * added. The time stage comes from the selected frame's text.
     */
    private List<Document> buildFilterDocuments()
    {
        List<Document> docs = new ArrayList<>();
        
        String collection = "";
        if (!WidgetUtils.isDisposed(collectionCombo) && collectionCombo.getSelectionIndex() >= 0)
        {
            collection = collectionCombo.getItem(collectionCombo.getSelectionIndex());
        }
        Document filter = ProfilerStatusReader.collectionFilter(collectionNames, database, collection);
        if (null != filter)
        {
            docs.add(filter);
        }
        
        Document times = ProfilerStatusReader.durationFilter(resultsCombo.getText());
        if (null != times)
        {
            docs.add(times);
        }
        
        return docs;
    }
    
    /**
     * Goes through onConnectionSelected, so it is bound by the same readiness check.
     */
    private void reload()
    {
        onConnectionSelected();
    }
    
    @Override
    public void schemaScanDone(Collection2 i, boolean indexesFetched) { }
    
    @Override
    public void onConnectionSelected()
    {
        // Returns before doing anything unless isReadyToLoad holds. Otherwise it runs the
        // interface's default behaviour and asks the current tab opener to select the item for
        // this connection id and database, passing a null id when there is no original connection.
        if (!isReadyToLoad()) return;
        
        ConnectionSelectedAction.super.onConnectionSelected();
        TabOpener.getCurrent().selectNamedItem(null == getSelectedConnection() ? null : getSelectedConnection().getId(), database);
    }
    
    @Override
    public String getDatabaseName()
    {
        return database;
    }
    
    /**
     * Returns the original connection, not the replica member being profiled. This is the
     * connection that saveConnectionState stores and onConnectionSelected passes to the tab
     * opener.
     */
    @Override
    public Connection2 getSelectedConnection()
    {
        return connection;
    }

    /**
     * Writes the keys that the restoring constructor reads back, and stores -1 for a disposed
     * combo. For example, Query shape grouping with the last-8-hours frame stores
     * isGroupByQueryHash true, and resultsForCombo equal to that frame's ordinal.
     */
    @Override
    public DocumentNode saveState()
    {
        DetailHeader header = new DetailHeader();
        
        saveConnectionState(header);
        header.put("database", database);
        header.put("isGroupByQueryHash", groupByQueryHash);
        header.put("resultsForCombo", WidgetUtils.isDisposed(resultsCombo) ? -1 : resultsCombo.getSelectionIndex());
        header.put("collectionCombo", WidgetUtils.isDisposed(collectionCombo) ? -1 : collectionCombo.getSelectionIndex());
        saveSelector(header);
        
        return header;
    }
    
    /**
     * Nothing is written when there is no original connection. Restoring such a state finds no id,
     * so connectionFrom returns the tab's connection, which is still null during a restore, and
     * the tab stays empty.
     */
    @Override
    protected void saveConnectionState(DocumentNode header)
    {
        Connection2 c = connection;
        if (null == c) return;
        header.put("connectionId", c.getId().toString());
        header.put("serverVersion", c.getServerInfo().getVersionString());
    }
    
    /**
     * Stores the connection selector in the saved header together with the other keys.
     */
    private void saveSelector(DetailHeader header)
    {
        header.setSelector(connectionSelector);
    }
    
    /** The tab item showing this view. */
    private ComboField tabItem;
    
    /** The active connection being profiled. */
    Connection2 activeConnection;
    
    /** The original connection used to access this profiler. */
    Connection2 connection;
    
    /** The current database being profiled. */
    String database;
    
    /** The collection names listed for the collection filter. */
    private final List<String> collectionNames = new ArrayList<>();
    
    /** The replica set member connections opened by this view. */
    private final List<Connection2> memberConnections = new ArrayList<>();
    
    /** Provides profiler capability to UI components. */
    final ProfilerService connectionManager = new ProfilerService();
    
    /** The current combined profiling capabilities for a user and a server */
    byte permissionFlags;
    
    /** Indicates whether to display group by query or shape. */
    boolean groupByQueryHash = true;
    
    /**
     * Profiling status read for the active connection; it is null until set, and both
     * updateStatusMessage and updateProfilerSwitch check for null before using it.
     */
    ProfilerFilter profilingStatus;
    
    /**
     * The group-by aggregation built by fetchDocuments; null until the first fetch, and then shown
     * in the query code view.
     */
    private DataSource2 profileCursor;

    
    // UI Fields
    private ConnectionSelector connectionSelector;
    /**
     * Layout of contentPane; its topControl decides whether the loading panel or the results pane
     * is visible.
     */
    private final StackLayout stackLayout = new StackLayout();

    private Composite contentPane;
    private Composite loadingPane;
    private ImageSpinner loadingSpinner;
    private Label loadingLabel;

    /**
     * Holds the message bar, toolbar, tables and split; it is laid out again after every change to
     * the message bar.
     */
    Composite resultsPane;
    
    private ProfilerMessageBar messageBar;
    /**
     * Enabled or disabled by updateProfilerSwitch, resetResults and showUnsupportedServer
     * according to the permission flags and server support.
     */
    ActionBar profilerSwitch;
    
    Button exactQueryButton;
    Button queryShapeButton;
    
    Combo collectionCombo;
    Combo resultsCombo;
    
    /**
     * Holds the grouped rows and is created as a StateMap by buildGroupByTable; its columns depend
     * on groupByQueryHash.
     */
    private DocumentsPanel groupByTable;
    DocumentsPanel resultsTable;
    
    private ShellTabPanel queryCodeView;
    private ExplainPanel explainPlanView;
    /**
     * Set by buildGroupByArea: true shows the results table, and false shows the placeholder.
     */
    private Consumer<Boolean> explainToggle;
    /**
     * Set by buildQueryCodeArea: true shows the query code and explain plan tabs, and false shows
     * the placeholder.
     */
    private Consumer<Boolean> queryCodeToggle;
    
    private static final String QUERY_PROFILER_TAB_NAME = "QueryProfilerTab";

}
