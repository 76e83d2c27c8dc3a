/*
 * Abstract collection tab that puts a results folder (Result, Query Code, Explain) beside a hidden
 * pane, where a StackLayout shows either the visual query builder or the AI helper, and keeps them
 * in step with the tab's query bar. The constructor registers the tab with the view tree and
 * builds the toolbar, header, sash and panes in a fixed order. It then restores the sash weights
 * and forces one toggle of the query builder. Query runs go through whenConnected, which waits for
 * the connection when needed, and then through refreshResults, which regenerates the shell code
 * and the explain output. Builder syncs are marked pending under updateLock and applied on the
 * display thread by updateQueryBuilder, while focusLevel drives dismiss, isDismissed and isActive.
 */
package eldanex.gui;

import com.google.common.util.concurrent.SettableFuture;
import com.mongodb.client.model.Collation;

import java.util.Optional;
import java.util.Timer;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.actions.TabActions;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.aihelp.AiHelpComposite;
import t3.eldanex.gui.aihelp.RegistrationOrigin;
import t3.eldanex.gui.codegen.QueryCodePanel;
import t3.eldanex.gui.results.ResultPage;
import t3.eldanex.mongodb.gui.querybuilder.QueryBuilder;
import app.utils.AppInfo;
import app.utils.ClipboardUtils;
import app.utils.CollationConverter;
import app.utils.CursorUtils;
import app.utils.DocumentResult;
import app.utils.EditionFeature;
import app.utils.FutureCallbacks;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.docsview.ActiveViewKind;
import app.utils.docsview.CollectionResultsPanel;
import app.utils.docsview.DocsViewCallback;
import app.utils.docsview.DocumentActionState;
import app.utils.docsview.KeyBuilder;
import app.utils.document.Collection2;
import app.utils.document.DocumentList;
import t3.utils.plan.ExplainMode;
import t3.utils.plan.ui.ExplainPanel;
import t3.utils.plan.ui.PanelMode;
import app.utils.gui.Dismissable;
import app.utils.gui.FocusArea;
import app.utils.gui.ToggleButton;
import t3.utils.export.core.CollectionRef;
import t3.utils.export.core.CursorExportSource;
import t3.utils.export.core.DocumentsExportSource;
import t3.utils.export.core.FindQuerySource;
import t3.utils.export.ui.wizard.ExportWizard;
import t3.utils.export.ui.wizard.config.ExportConfig;
import t3.utils.export.ui.wizard.config.ExportWizardBuilder;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.wizard.ExportWizardDialog;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.codegen.LanguageRegistry;
import t3.utils.extjson.JsonParser2;
import t3.utils.bson.shell.ShellFormatter;
import t3.utils.query.model.DocsQuery;
import t3.utils.query.model.ParsedQuery;
import t3.utils.scan.SchemaScanner;
import app.utils.uuid.AppContext;
import app.utils.uuid.AppSettings;
import app.utils.uuid.PropertyStore;
import app.utils.uuid.PropertiesSaveListener;
import app.utils.uuid.ViewType;
import t3.utils.state.DocumentNode;
import t3.utils.state.DocumentNodes;
import t3.utils.query.ExportTextParser;
import t3.utils.tabs.TabBase;
import t3.utils.telemetry.Telemetry;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.Layoutable;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.TabFolderPanel;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;

public abstract class CollectionTab2 extends TabBase implements TabActions, Layoutable, Dismissable, DocsViewCallback {
	
	/**
	 * Data ids given to the Result and Explain items; reloadResults compares the selected item's
	 * data with RESULT_TAB_ID to decide whether view modes are enabled.
	 */
	private static final String RESULT_TAB_ID = "result_tab";
	private static final String EXPLAIN_TAB_ID = "explain_tab";
  /**
   * Keys under which saveSashWeights and restoreSashWeights keep the two sash weights in a
   * DocumentNode.
   */
  private static final String COLL_WEIGHT_KEY =  "collWeight";    
  private static final String VIS_QUERY_WEIGHT_KEY =  "visQueryWeight";    

	// guards pending query builder updates
	private final Object updateLock = new Object();
	/**
	 * Daemon timer, so it does not keep the JVM running; startUpdateTimer schedules it and a
	 * dispose listener cancels it.
	 */
	private final Timer updateTimer =  new Timer("VQBUpdateTimer", true);
	/**
	 * Set by flushPendingUpdate and cleared by updateQueryBuilder, both while holding updateLock.
	 */
	private volatile boolean updatePending;
	
	private final TabOpener appWindow;
  protected final SplitPane sash;

	/**
	 * True until setResult gets the first non-null result, which it then samples for the query
	 * builder fields.
	 */
	protected boolean            firstLoad = true;   
	
  protected TabFolderPanel    resultsTabFolder;
  
  /**
   * Composite holding the results container and table/tree views.
   * 
   */
  protected Composite      resultsComposite;

	private Composite explainComposite;

	protected QueryCodePanel queryCodePanel;

	protected ExplainPanel explainView;

	/**
	 * Cleared by refreshResults after it regenerates the query code, and set by showExplain after
	 * an explain has run.
	 */
	boolean explainStale = false;

	/**
	 * Preferences section from which the initial sash weights are read through
	 * QueryBuilder.readWeights.
	 */
	protected PropertyStore configSection = AppContext.getInstance().getStore("CollTabQB");

	/**
	 * MongoDB shell text generated by refreshResults from the last query that parsed.
	 */
	protected String shellQuery = "";

	/**
	 * Verbosity that showExplain passes to explainView; refreshWithExecutionStats raises it for a
	 * single refresh only.
	 */
	protected ExplainMode explainVerbosity = ExplainMode.QUERY_PLANNER;
	
  private Collection2         sampleDocuments;  // sample docs used to populate the query builder fields	
	
	/**
	 * Created in the constructor only when the current document node has a queryBuilder option,
	 * otherwise by ensureVisualQueryBuilder on first open, so it may stay null.
	 */
	private QueryBuilder visualQueryBuilder;
	
  /**
   * Null when the edition lacks the AI helper feature, so code that uses it checks for null first.
   */
  protected AiHelpComposite aiHelper;

  /**
   * queryBuilderPane is the sash's second child and hosts contentComposite, whose StackLayout
   * shows either the query builder or the AI helper as topControl.
   */
  private final Composite        queryBuilderPane;
  private final Composite        contentComposite;
  private final StackLayout      stackLayout;

  // which pane of the tab has the focus: the results folder or the tab as a whole
  protected FocusArea focusLevel = FocusArea.TOP_LEVEL_TAB;
  /**
   * Toggled by toggleVisualQueryBuilder and toggleAiHelper; opening one of them clears the other's
   * flag.
   */
  protected boolean queryBuilderOpen;
  protected boolean aiHelperOpen;
  protected CollectionResultsPanel resultsView;
  protected Image exportImage = IconFactory.getImage(IconName.TaskExport);
  
  /**
   * The order matters. The sash must exist before createResultsTabs and the pane, so the results
   * come first in the sash and the builder pane second. contentComposite must exist before
   * createAiHelper and createVisualQueryBuilder, because both parent their controls on it.
   */
  protected CollectionTab2(
  		Composite pParent, 
  		TabOpener appWindow, 
  		Connection2 connection, 
  		ComboField comboField, 
  		String collection,
  		String database) {
  	
		super( pParent, SWT.NONE, appWindow.getMongoService(), connection, comboField);
		
		// The dispose listener below undoes this registration, so a disposed tab does not stay
		// registered with the view tree.
		TabOpener.getCurrent().getViewTree().register( this);
		
		addDisposeListener( e -> {
			TabOpener.getCurrent().getViewTree().unregister( this);
		});
		
		this.appWindow = appWindow;
		comboField.setControl( this);
		
    setSourceName( collection);
    setSourceId( database);

    setLayout( GridLayoutBuilder.create().extendedMargins(0, 0, 0, 8).build());
    initLayout(this, Optional.empty());
    WidgetUtils.configure( this);
		
    // 1b. create toolbar
		buildToolbar( this);
    WidgetUtils.configure( this);
		
    // 1c. create header
		buildHeader( this);
    
    // Applies the default documents view from the settings before the results panel is created.
    applyViewSettings( AppSettings.getInstance().getDefaultDocumentsView());

    // create the sash
    sash = new SplitPane( this, SWT.HORIZONTAL);
    sash.setLayoutData( GridDataBuilder.fill().align(SWT.FILL,SWT.FILL).grab(true,true).minSize(0, 10).build());
    
    // 2b. create +add the results table/tree tabs 
    createResultsTabs( sash);
    
    // 2c. create the container for the query builder and the AI helper,
    // which are shown through the stackLayout
    //
    queryBuilderPane = new Composite( sash, SWT.NONE);
    queryBuilderPane.setLayout( GridLayoutBuilder.noMargins().build());
    queryBuilderPane.setLayoutData( GridDataBuilder.create().align(SWT.FILL,SWT.FILL).grab(true,true).build());

    contentComposite = new Composite( queryBuilderPane, SWT.NONE);
    contentComposite.setLayoutData( GridDataBuilder.create().align(SWT.FILL,SWT.FILL).grab(true,true).build());
    stackLayout = new StackLayout();
    contentComposite.setLayout( stackLayout);       
		
		createAiHelper();
    
    // Runs after createAiHelper, so the helper, when present, gets the connection, database and
    // collection.
    setUpConnection(connection, database, collection);
		
		// When a document node asks for the query builder, it is created here, so it already
		// exists when the forced toggle below runs.
		DocumentNode node = DocumentNodes.current();
		if (node != null && node.getOptions().get( "queryBuilder") != null)
			createVisualQueryBuilder();
	  
    // Both panes start hidden; the forced toggle below decides what becomes visible.
    stackLayout.topControl = null;  //no content by default!
    queryBuilderPane.setVisible(false);

    String prefsKey = "CollectionTab.query_builder_sash.";
    Shell shell = getShell();
    // Each change of the sash weights is stored in the app settings under the prefix plus a key
    // for this shell; nothing is stored once the shell is disposed.
    WidgetUtils.trackSashWeights(shell, prefsKey, sash, e -> {
        if (WidgetUtils.isNullOrDisposed(shell))
          return;
        AppSettings.getInstance().getSashWeights().putIntArray(
          prefsKey + WidgetUtils.getShellKey(shell),
          sash.getWeights()
        );
    });
    // The initial weights come from configSection, with 50 and 50 as the defaults.
    sash.setWeights( QueryBuilder.readWeights( configSection, 50, 50));
   
    //<the final initialization steps>
    //
    queryBuilderOpen = !queryBuilderOpen;  //(force a toggle)
    toggleVisualQueryBuilder();

    // Starts the periodic task only after the builder state is settled.
    startUpdateTimer();
    
    // Only a blank title is filled in here.
    if (StringUtils.isBlank( getTitleControl().getText()))
			updateTitle();
		
		// Refreshes the title when a save includes showDbInCollectionTabs; the listener is removed
		// on dispose, so settings saves no longer reach a disposed tab.
		PropertiesSaveListener listener = names -> {
			if( names.contains( "showDbInCollectionTabs")) {
				updateTitle();
			}
		};
		AppSettings settings = AppSettings.getInstance();
		settings.addSaveListener( listener);
		addDisposeListener( e -> settings.removeSaveListener( listener));
  }

	/**
	 * Returns true here; subclasses may override it.
	 */
	protected boolean isLazyLoad() {
		return true;
	}

	/**
	 * Copies a find query parsed from the AI helper's answer into the query bar. Filter, skip and
	 * limit are always set; projection and sort only when present. A null parse and any exception
	 * raised while filling the fields end in the same error dialog, and fields already set keep
	 * their new text.
	 */
	private void runAiQuery( String aiText) {
	  try {
	      ParsedQuery parsed = ExportTextParser.parse( aiText);
	      if (parsed == null)
	  		throw new Exception(); // nag on invalid query.
	
	      this.filterText.setText( parsed.getFilterText());
	      if (parsed.getProjection() != null)
	  			this.projectionText.setText( parsed.getProjection().toJson());
	      if (parsed.getSort() != null)
	  			this.sortText.setText( parsed.getSort().toJson());
	      this.skipText.setText( Integer.toString( parsed.getSkip()));
	      this.limitText.setText( Integer.toString( parsed.getLimit()));  
	  } catch (Exception e) {
	    Dialogs.showError(
	    	getShell(),
	  		"Query Error",
	  		"Script does not contain a valid find query"
	    );
	  }
	}
	
	/**
	 * Raises the verbosity around a single refresh and afterwards sets it back to QUERY_PLANNER,
	 * which is the field's default.
	 */
	public void refreshWithExecutionStats() {
		this.setExplainVerbosity( ExplainMode.EXECUTION_STATS);
		refresh();
		this.setExplainVerbosity( ExplainMode.QUERY_PLANNER);
	}
	
	public void setExplainVerbosity( ExplainMode expVerb) {
		this.explainVerbosity = expVerb;
	}
	
	/**
	 * Builds the builder in contentComposite and wires its filter, projection and sort changes to
	 * this tab's handlers. Its run action logs telemetry and requeries from skip 0 with pageSize
	 * documents. It starts hidden; the toggle decides when it shows.
	 */
	private void createVisualQueryBuilder() {
    visualQueryBuilder = QueryBuilder.create(
    	contentComposite,
    	this::onFilterChanged,
    	this::onProjectionChanged,
    	this::onSortChanged,
    	() -> {
        Telemetry.INSTANCE.logExecutedVisualQueryBuilder( "CollectionTab");
        requery( pageSize, 0);
      }
		);
		visualQueryBuilder.setVisible( false);
    visualQueryBuilder.addControlListener( new QueryBuilderResizeListener( this));
	}
	
	/**
	 * Only editions with the AI helper feature get a helper. Its answers go to runAiQuery and its
	 * close action to toggleAiHelper. The prompt prefix asks for a find query only, which is the
	 * form runAiQuery can parse.
	 */
	private void createAiHelper() {
		if( AppInfo.hasFeature( EditionFeature.AI_HELPER)) {       
		  aiHelper = AiHelpComposite.create2( 
		  	contentComposite,
		  	SWT.BORDER,
		  	this::runAiQuery,
		  	this::toggleAiHelper,
		  	"Answer only with a MongoDB find query to answer the following question: ",
		  	this
		  );
		  aiHelper.setVisible( false);
		  aiHelper.addControlListener( new ResizeWeightsListener( this));
		} else {
			aiHelper = null;
		}
	}

	/**
	 * Hands the source to the AI helper; nothing happens without a helper or without a connection.
	 */
	protected void setUpConnection( 
			Connection2 connection, 
			String database,
			String collection) {
		
		if( null != aiHelper && null != connection) {
			aiHelper.setSource( connection, database, collection);
		}
	}

	protected TabOpener getAppWindow() {
		return appWindow;
	}

	/**
	 * Builds the results container, the first sash child, with a folder of three items: Result,
	 * Query Code and Explain. Activating and deactivating the folder moves focusLevel, which
	 * dismiss, isDismissed and isActive read.
	 */
	private void createResultsTabs( Composite parent) {
		
    final Composite results_cont = new Composite( parent, SWT.NONE);
    results_cont.setLayoutData( GridDataBuilder.create().align(SWT.FILL,SWT.FILL).span(1,1).grab(true,true).build());
    results_cont.setLayout( GridLayoutBuilder.create().spacing(0,0).extendedMargins(8,8,0,0).numColumns(1).build());

		resultsTabFolder = new TabFolderPanel( results_cont, true);
		resultsTabFolder.setLayoutData( GridDataBuilder.create().align(SWT.FILL,SWT.FILL).span(1,1).grab(true,true).build());
		
		resultsComposite = createResultsComposite( resultsTabFolder);
		resultsTabFolder.addTab( 
			"Result", 
			resultsComposite, 
			RESULT_TAB_ID
		);
		resultsTabFolder.addItemAtEnd( "Query Code", createQueryCodeTab( resultsTabFolder));
		explainComposite = createExplainTab( resultsTabFolder);
		resultsTabFolder.addTab( "Explain", explainComposite, EXPLAIN_TAB_ID);

		// The Result item starts selected.
		resultsTabFolder.selectControl( resultsComposite);

		resultsTabFolder.addSelectionListener( new ResultsTabListener( this));
		resultsTabFolder.addListener( SWT.Activate, event -> {
			if (event.type == SWT.Activate) {
				focusLevel = FocusArea.RESULTS_TAB;
			}
		});

		resultsTabFolder.addListener( SWT.Deactivate, event -> {
			if (event.type == SWT.Deactivate) {
				focusLevel = FocusArea.TOP_LEVEL_TAB;
			}
		});
		
		// finalize the views
		updateResultsView();
		
	}

	/**
	 * Builds the Result page from top to bottom: the paging bar, the documents panel and the
	 * status row. They stack in creation order because the grid has a single column.
	 */
	private Composite createResultsComposite(CTabFolder parent) {
		
    Composite results = new Composite( parent, SWT.V_SCROLL);
    results.setLayout( GridLayoutBuilder.create().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).build());
    results.setLayoutData( GridDataBuilder.fill().align(SWT.FILL,SWT.FILL).span(1,1).grab(true,true).build());
    
    results.getVerticalBar().setVisible( false);
    createPagingBar( results);
    resultsView = new CollectionResultsPanel(
    	results, 
    	KeyBuilder.DEFAULT, 
    	this,
    	context);
    // Initialised with the default documents view and JSON format from the settings, then switched
    // to the tab's own format.
    resultsView.initWithFormat( 
  		true,
  		true,
  		false,
  		AppSettings.getInstance().getDefaultDocumentsView(), 
  		AppSettings.getInstance().getJsonViewFormat()
    );
	  resultsView.setFormat( format);
    resultsView.setLayoutData( GridDataBuilder.fill().align(SWT.FILL,SWT.FILL).grab(true,true).build());
		
    // Tree bindings are always set up; table bindings only when the default view is not the tree
    // view.
    initTreeBindings( results);
    if( AppSettings.getInstance().getDefaultDocumentsView() != ViewType.TREE_VIEW) {
      initTableBindings( results);
    }
    applyViewType( AppSettings.getInstance().getDefaultDocumentsView());
    createDefaultStatusComposite( results);
    
    return results;
	}

	/**
	 * Query Code item: a QueryTab built on a DocsViewPanel of this tab, with the IntelliShell item
	 * added. refreshResults later fills it through queryCodePanel.
	 */
	private Composite createQueryCodeTab(CTabFolder resultsTabFolder) {                
  
		DocsViewPanel query_docs_panel = new DocsViewPanel( this);
    
    queryCodePanel = new QueryTab( this, resultsTabFolder, SWT.NONE, query_docs_panel, t3.eldanex.gui.codegen.QueryTab.COLLECTION_TAB);
		queryCodePanel.setLayout( GridLayoutBuilder.create().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).build());
		queryCodePanel.setLayoutData(  GridDataBuilder.fill().align(SWT.FILL,SWT.FILL).span(1,1).grab(true,true).build());
		queryCodePanel.setEditorLayoutData( GridDataBuilder.fill().align(SWT.FILL,SWT.FILL).span(1,1).grab(true,true).build());
		queryCodePanel.addIntelliShellItem();
		
		return queryCodePanel;
	}

	/**
	 * Besides creating explainView, attaches a TabSelectionListener to the whole results folder,
	 * so it sees every item selection, not only Explain.
	 */
	private Composite createExplainTab(CTabFolder resultsTabFolder) {
    explainView = new ExplainPanel(
    	resultsTabFolder, 
    	PanelMode.COLLECTION_TAB_BASE
    );
    resultsTabFolder.addSelectionListener( new TabSelectionListener(
    	this,
    	resultsTabFolder
			)
		);
		
    return explainView;
	}
	
	/**
	 * Has no effect until the builder has been created.
	 */
	public void setVisualQueryBuilderEnabled(boolean enabled) {
		if (visualQueryBuilder != null) {
			visualQueryBuilder.setEnabled(enabled);
		}
	}

  /**
   * Gated on the collection-tab edition feature. The range is applied and the results refreshed
   * only once the connection is up, which may happen later on the display thread.
   */
  @Override
	public void applyRange( final int pSkip, final int pLimit, boolean apply) {
		
		if( !AppInfo.checkFeature( this.getShell(), EditionFeature.COLLECTION_TAB)) {
			return;
		}
		
		whenConnected((Runnable)() -> {
			super.applyRange(pSkip, pLimit, apply);
			refreshResults();
		});
	}
	
	/**
	 * Same feature gate and connection wait as applyRange, for the first load.
	 */
	@Override
	protected void refreshOnLoad() {
		if( !AppInfo.checkFeature( this.getShell(), EditionFeature.COLLECTION_TAB)) {
			return;
		}
		whenConnected((Runnable)() -> {
			super.refreshOnLoad();
			refreshResults();
		});		
	}

	/**
	 * After a page is shown, an open builder is marked for a sync with the query.
	 */
	@Override
	public void showResultPage( final ResultPage page, boolean pInsertAtTop) {
		super.showResultPage( page, pInsertAtTop);
		if (queryBuilderOpen) {
			flushPendingUpdate();
		}
	}

	/**
	 * Runs the action at once when connected. Otherwise it waits on awaitConnection and, when that
	 * yields a connection, posts the action with asyncExec, so it runs on the display thread
	 * whatever thread completes the future. A null result drops the action; restoreSashWeightsKey
	 * is called either way.
	 */
	private void whenConnected( final Runnable runnable) {
		
	  final Connection2 aw = getConnection();
	  if (aw.isConnected())
	    runnable.run();
	  else {
	    FutureCallbacks.addCallback( 
	      awaitConnection( aw), 
	      (Consumer<Connection2>) aw2 -> {
	        restoreSashWeightsKey( aw2);
	        if (aw2 != null)
	          getDisplay().asyncExec( runnable);
	      }
	    );
  	}
	}
	
	/**
	 * Asks the connection manager to connect by the connection's id and completes the returned
	 * future with the second argument its callback receives.
	 */
	public SettableFuture awaitConnection( final Connection2 aw) {
    final ConnectionManager mrz = ConnectionManager.getInstance();
    final SettableFuture    future = SettableFuture.create();
    
    mrz.connectFromId(
    	aw.getId(), 
    	getShell(), 
    	(aw1, aw2) -> future.set( aw2));
    
    FutureCallbacks.addCallback( future, (Consumer<Connection2>) future::set, (Consumer<Throwable>) future::setException);
    return future;
	}
  
	/**
	 * Clears the builder with notifications turned off, so the clearing sends no change
	 * notifications, and turns them back on afterwards.
	 */
	private void clearVisualQueryBuilder() {
		if( null != visualQueryBuilder) { 
			visualQueryBuilder.setNotificationsEnabled( false);
			visualQueryBuilder.clear();
			visualQueryBuilder.setNotificationsEnabled( true);
		}
	}

	/**
	 * Sets the database and collection shown in this tab.
	 * 
	 * @param pDatabase
	 *            Name of the database of the collection.
	 * @param pCollection
	 *            Name of the collection to be shown in the tab.
	 */
	public void setCollection( String pDatabase, String pCollection) {
		
		// The cached result belongs to the previous collection, so it is dropped.
		databaseName = pDatabase;
		collectionName = pCollection;		
		queryResult = null;
		
		// Renames and retitles the shown document list, if there is one, for the new collection.
		DocumentList bd = resultsView.getDocument();
		if( null != bd) {
			bd.setName( pCollection);
			bd.setTitle( Connection2.buildTitle(getConnection(), pDatabase, pCollection));
		}
		
		updateTitle();
		filterCombo.setDatabase( pDatabase); 
		filterCombo.setDatabaseName( pCollection);
		filterCombo.layout( true, true);
		resultsView.setFilter( pCollection);
		updateLayout();
	}
	
	/** Whether the query field holds a filter other than the empty one. */
	private boolean isFilterApplied() {
		// Whitespace is removed before the check, so "{ }" counts as empty just like "{}"; a
		// missing or disposed field reads as no filter.
		String filter = WidgetUtils.isNullOrDisposed( filterText) ? "" : StringUtils.deleteWhitespace( filterText.getText());
		return !filter.isEmpty() && !"{}".equals( filter);
	}

	/** Opens the change history of the tab's collection, as the connection tree's item does. */
	public void showHistory() {
		// Looks up the tree node for the tab's connection, database and collection; when none is
		// found, nothing opens.
		t3.utils.tree.CollectionNode node = appWindow.getMongoService().findCollectionNode( getConnection(), getDatabase(), getCollection());
		if( node != null) {
			appWindow.openCollectionHistory( node);
		}
	}

  /**
   * Every action here needs a connection, and a non-empty filter marks the documents as not
   * modifiable before the base items are added. Export is always added and enabled from the action
   * state; Import is added only when it is enabled.
   */
  @Override
	protected void populateMenu( final Menu menu, final DocumentActionState actionState) {
		
		actionState.setConnectionRequired( true);
		
		if( isFilterApplied()) {
			actionState.setModifiable( false);
		}
		
		super.populateMenu(menu, actionState);

		new MenuItem( menu, SWT.SEPARATOR);
		ToggleButton m = new ToggleButton( menu, SWT.PUSH);
		m.setText( "E&xport...");
		m.setImage( exportImage);
		m.setEnabled( actionState.isExportEnabled());
		m.addSelectionListener( new PanelSelectionListener( this));

    if( actionState.isImportEnabled()) {
      m = new ToggleButton( menu, SWT.PUSH);
      m.setText( "&Import...");
      m.setImage( exportImage);
      m.addSelectionListener( new ImportMenuListener( this));
    }
	}

	/**
	 * Export... of the results: the export wizard for the query that they were read with, the
	 * selected documents and the documents shown, as a documents view's export does.
	 */
	@Override
	public void refreshView() {
		// Export needs the ParsedQuery of the last result; without a result, or with another query
		// type, nothing opens.
		if( !( queryResult != null && queryResult.getQuery() instanceof ParsedQuery query)) {
			return;
		}
		ExportConfig config = ExportWizardBuilder.createConfig();
		// Source for exporting the whole query: filter, projection and sort as JSON text, plus
		// skip, limit, the disk-use flag and the collation.
		config.dataSource = new FindQuerySource( getConnectionId(), databaseName, collectionName,
				CollationConverter.toJsonText( query.getFilter()), CollationConverter.toJsonText( query.getProjection()),
				CollationConverter.toJsonText( query.getSort()), query.getSkip(), query.getLimit(), query.isAllowDiskUse(),
				CollationConverter.collationToJson( query.getCollation()));
		// Selected documents and the current cursor become extra sources, each added only when
		// non-empty and paired with its own edition feature check as a supplier.
		if( !viewContainer.getSelectedDocuments().isEmpty()) {
			config.selectionFeatureCheck = () -> AppInfo.hasFeature( EditionFeature.EXPORT_SELECTED_DOCUMENTS);
			config.selectionSource = new DocumentsExportSource( viewContainer.getSelectedDocuments(), getConnectionId(), databaseName, collectionName);
		}
		if( !queryResult.getDocument().isEmpty()) {
			config.cursorFeatureCheck = () -> AppInfo.hasFeature( EditionFeature.EXPORT_CURRENT_CURSOR);
			config.cursorSource = new CursorExportSource( CursorUtils.describe( collectionName, query.getFilter(), query.getProjection(), query.getSort(),
					query.getSkip(), query.getLimit(), query.isAllowDiskUse(), query.getCollation()),
					queryResult.getDocument().getDocuments(), query.getCursor(), getConnectionId(), databaseName, collectionName);
		}
		config.collection = new CollectionRef( getConnectionId(), databaseName, collectionName);
		ExportWizard wizard = new ExportWizard( config);
		// On OK, a single export tab opens with the wizard's source and target configuration.
		if( new ExportWizardDialog( getShell(), wizard).open() == Window.OK) {
			appWindow.openExportTabIn( java.util.List.of( wizard.getSourceConfig()), wizard.getTargetConfig(), "T3WizardDialog",
					t3.utils.widgets.tabs.Editor.forShell( getShell()).getFocusedControl());
		}
	}

	@Override
	public boolean isQueryBuilderOpen() {
		return queryBuilderOpen;
	}

	/**
	 * Lays the tab out again, for example after the sash or the results folder changed.
	 */
	public void updateLayout() {
		// Skipped once disposed, because SWT throws when a disposed widget is laid out.
		if (!isDisposed()) {
			layout(true, true);
		}
	}
	
	/**
	 * Flips the AI helper. It first turns the builder off (menu item and flag) and hides it, then
	 * shows or hides the shared pane with the helper on top. Opening logs telemetry and requests
	 * an immediate builder sync, which only acts if the builder is still marked open. It returns
	 * early without the feature or without a helper.
	 */
	@Override
	public void toggleAiHelper() {
		if( !AppInfo.checkFeature( this.getShell(), EditionFeature.AI_HELPER)) {
			return;
		}
		
		if( aiHelper == null) {
			return;
		}
		
	  aiHelperOpen = !aiHelperOpen;

	  if( null != queryBuilderItem) {
	    queryBuilderItem.setSelection( false);  
	    queryBuilderOpen = false;
	  }

		if( null != visualQueryBuilder) {
			visualQueryBuilder.setVisible( false);
		}
		
		if( null != aiHelper) {
		    queryBuilderPane.setVisible( aiHelperOpen);
		    aiHelper.setVisible( aiHelperOpen);
		    if( aiHelperOpen) {
		    	stackLayout.topControl = aiHelper;
		    	Telemetry.INSTANCE.logAiHelperOpened( RegistrationOrigin.COLLECTION.toString());
		      updateQueryBuilder( true);
		    }
	    sash.layout(true, true);
		}
		
		super.toggleAiHelper();
	}
	
	/**
	 * Flips the visual query builder after turning the AI helper off. When opening, it needs the
	 * feature and creates the builder on demand. The shared pane is shown or hidden together with
	 * the builder, and opening puts the builder on top of the stack and syncs it at once with the
	 * query bar.
	 */
	@Override
	public void toggleVisualQueryBuilder() {
    if( null != aiHelperItem) {
      aiHelperItem.setSelection( false);  
      aiHelperOpen = false;
    }
    if( null != aiHelper) {
    	aiHelper.setVisible( false);
    }
    // The feature is checked only when opening, so closing always works; a refused open leaves the
    // menu item unselected.
    if( !queryBuilderOpen && !AppInfo.checkFeature(getShell(), EditionFeature.VISUAL_QUERY_BUILDER)) {
			queryBuilderItem.setSelection( false);
			return;
		}

		queryBuilderOpen = !queryBuilderOpen;
		queryBuilderItem.setSelection( queryBuilderOpen);
		if( queryBuilderOpen) {
			
			ensureVisualQueryBuilder();
			
			Telemetry.INSTANCE.logOpenedVisualQueryBuilder( "CollectionTab");
		}
		if( null != visualQueryBuilder) {
	    queryBuilderPane.setVisible( queryBuilderOpen);
	    visualQueryBuilder.setVisible( queryBuilderOpen);
	    if( queryBuilderOpen) {
	    	stackLayout.topControl = visualQueryBuilder;
	      updateQueryBuilder( true);
	    }
	    sash.layout(true, true);
		}
		
		super.toggleVisualQueryBuilder();
	}
	
	/**
	 * Creates the builder once, and at once loads any sample documents gathered before it existed
	 * into its fields.
	 */
	private void ensureVisualQueryBuilder() {
		if ( visualQueryBuilder != null) {
			return;
		}
		
		createVisualQueryBuilder();
		if (sampleDocuments != null) {
			showSampleDocuments( sampleDocuments);
		}
	}
	
	/**
	 * With the builder open, the copied shell command takes filter, projection and sort from the
	 * builder, and skip, limit, hint and collation from the tab; otherwise the base copy is used.
	 */
	@Override
	protected void copyQueryText() {
	  
	  if( !queryBuilderOpen) {
			super.copyQueryText();
		} else {
			ClipboardUtils.copyText(
				CursorUtils.toShellCommand(
					collectionName, 
					visualQueryBuilder.getQueryText(), 
					visualQueryBuilder.getProjectionText(), 
					visualQueryBuilder.getSortText(),
					getSkip(), 
					getLimit(), 
					isIndexHintEnabled(), 
					getCollation()
					)
				);
		}
	}

	/**
	 * Results that arrive after disposal are ignored.
	 */
	@Override
	public void setResult( final DocumentResult result, boolean pInsertAtTop) {
		
		if( isDisposed()) {
			return;
		}
		super.setResult( result, pInsertAtTop);
		// Marks an open builder for a sync with the query of the new result; the timer performs it.
		flushPendingUpdate();
		
		// sample the documents of the first result for the query builder
		if( null != result && firstLoad) {
			firstLoad = false;
			// Only the first result is sampled. Its documents are merged by the schema scanner
			// with a limit of 100, and the sample is kept so a builder created later can still
			// load it.
			sampleDocuments = SchemaScanner.mergeLimited( result.getDocument().getDocs(), false, 100);
			showSampleDocuments( sampleDocuments);
		}
	}

	/**
	 * Runs a DocsViewBase task every 500 ms after a first 500 ms delay; the dispose listener
	 * cancels the timer, so the task stops with the tab.
	 */
	private void startUpdateTimer() {
		updateTimer.schedule( new DocsViewBase( 
			this), 500, 500
			);
		addDisposeListener( e -> updateTimer.cancel());
	}

	/**
	 * Only marks a sync as pending, and does nothing while the builder is closed, missing or
	 * disposed; updateQueryBuilder does the actual work.
	 */
	@Override
	protected void flushPendingUpdate() {
		if( !queryBuilderOpen || WidgetUtils.isNullOrDisposed( visualQueryBuilder)) {
			return;
		}
		synchronized (updateLock) {
			updatePending = true;
		}
	}
	
	/**
	 * Applies a pending sync, or a forced one when immediate is true. On the display thread it
	 * parses the query bar and, if the query differs from the builder's state for this database
	 * and collection, sets it. The pending flag is cleared under the lock even when nothing is
	 * posted.
	 */
	void updateQueryBuilder( boolean immediate) {
		synchronized (updateLock) {
			if ((updatePending || immediate) && queryBuilderOpen && !WidgetUtils.isNullOrDisposed( visualQueryBuilder)) {
				visualQueryBuilder.getDisplay().asyncExec( () -> {
						try {
							ParsedQuery query = parseCurrentQuery(false);
							// A query bar that does not parse leaves the builder unchanged.
							if( query == null) 
								return;
							
							if (visualQueryBuilder.hasChanges(query, databaseName, collectionName)) {
								// Notifications stay off while the query is set, so the builder's
								// change handlers are not triggered by it. The finally block
								// restores notifications and redraw even if setQuery throws.
								visualQueryBuilder.setNotificationsEnabled( false);
								visualQueryBuilder.setRedraw( false);  // note, suspending repainting here
								try {
									visualQueryBuilder.setQuery( query);
								} finally {
									visualQueryBuilder.setNotificationsEnabled( true);
									visualQueryBuilder.setRedraw( true);   // and resuming
								}
							}
						} catch( JsonValidationException e) {}
					}
				);
			}
			updatePending = false;
		}
	}

	/**
	 * Reparses the shell text leniently and reformats it as shell text, then opens an aggregation
	 * editor for this collection, seeded from the find parameters. A parse failure shows the error
	 * and opens nothing.
	 */
	@Override
	protected void openAsAggregation() {
		
		String source = getShellText();
		
		try {
			Collection2 query = new JsonParser2().parseLenient( source, true, true, true);
			source = new ShellFormatter().format(query).text;
		} catch( Exception e) {
			Dialogs.showException( getShell(), "Query Error", e);
			return;
		}
		
		AggregationComposite ac = appWindow.openAggregationEditor( 
			getTabTarget(), 
			getConnection(), 
			getDatabase(), 
			getCollection(), 
			false);
		
		// A null collation is passed through as null; otherwise a collation rebuilt from the tab's
		// one is passed.
		Collation o = getCollation();
		ac.initFromFind( 
			source, 
			getProjectionText(), 
			getSortText(), 
			getSkip(), 
			getLimit(), 
			isIndexHintEnabled(), 
			o == null ? o : Collation.builder( getCollation()).build()
			);
	}

  /**
   * Color from the connection's color settings, looked up under "$System" for system collections
   * and "$Collections" for the rest; null when there is no connection.
   */
  @Override
  public Color getColor() {
    
  	if( null == getConnection()) {
  		return null;
  	}
  	
    return getConnection().getColorSettings().getColor(
    	getDatabase(), 
    	Connection2.isSystemCollection( getDatabase(), getCollection()) ? "$System" : "$Collections", 
  		getCollection()
  	);      
  }

	/**
	 * Updates the title of this tab (unless the title control has been disposed).
	 */
	private void updateTitle() {
		final ComboField f = getTitleControl();
		if( WidgetUtils.isNullOrDisposed( f)) {
			return;
		}
		// With the show-database setting on, the database label and a dot come before the
		// collection title.
		StyledString text = new StyledString();
		if( AppSettings.getInstance().isShowDbInCollectionsTab()) {
			text.append( Connection2.databaseLabel(getConnection(), getDatabase()));
			text.append( ".");
		}
		text.append( Connection2.buildTitle(getConnection(), getDatabase(), collectionName));
		f.setStyledText( text);
		
		// Title listeners are told only after the new text is set.
		onTitleChanged();
	}
	
	/**
	 * Regenerates the shell code and the Query Code item from the current query and clears
	 * explainStale. When Explain is the selected item, it also updates the explain display.
	 */
	void refreshResults() {
		DocsQuery           query = buildCurrentQuery();
		// A query bar that does not parse keeps the code of the last query; its run shows the error.
		if( query == null) {
			return;
		}
		// The shell generator is found by its name in the language registry.
		shellQuery = LanguageRegistry.findByName( "MongoDB Shell").generate( query);
		queryCodePanel.setQuery( query);
		queryCodePanel.setModified(false);
		explainStale = false;
		if (resultsTabFolder.getSelection() != null) {
			if (resultsTabFolder.getSelection().getControl() == explainView) {
				updateExplainDisplay();
			}
		}
	}
	
	/**
	 * Gated on the visual explain feature. It runs the explain at the current verbosity, switches
	 * the folder to Explain and sets explainStale until the next refreshResults.
	 */
	@Override
	protected void showExplain( DocsQuery query) {
		
		if( !AppInfo.checkFeature( this.getShell(), EditionFeature.VISUAL_EXPLAIN)) {
			return;
			
		}
		
    explainView.explain( query, explainVerbosity);
    resultsTabFolder.selectControl( explainComposite);
    explainStale = true;
	}
	
  /**
   * After the base reload, view modes in the shell's view are enabled only when the selected
   * results item carries the Result data id.
   */
  @Override
  public void reloadResults() {
  	super.reloadResults();
  	
  	if( !WidgetUtils.isNullOrDisposed( resultsTabFolder)) {
	  	CTabItem si = resultsTabFolder.getSelection();
	  	if( !WidgetUtils.isNullOrDisposed( si)) {
	  		TabOpener.getCurrent().findView( this.getShell()).setViewModesEnabled(
	  			RESULT_TAB_ID.equals( si.getData())
	  		);
	  	}
  	}
  }

  /**
   * Passes the selection on to the window with this tab's shell; the document argument itself is
   * not used.
   */
  @Override
  public void onDocumentSelected( app.utils.document.DocumentNode document) {
  	appWindow.onDocumentSelected( getShell(), true);
  }
  
  /**
   * Does nothing when the tab is not openable; otherwise it also selects this collection's path in
   * the tree.
   */
  @Override
	public void openInTree(){
		if( !isOpenable()) {
			return;
		}
    super.openInTree();
    TabOpener.getCurrent().selectObjectPath( getConnection(), getDatabase(), getCollection());
	}

	/**
	 * Samples the collection through the schema scanner only when connected. A null sample is
	 * ignored; otherwise the sample is kept, and it is shown only while the builder is alive.
	 */
	void loadSampleDocuments() {
    SchemaScanner scanner = new t3.utils.schemascan.SchemaScanner();
    
    Connection2 connection = getConnection();
    if( !connection.isConnected()) {
    	return;
    }

    scanner.scan( connection, getDatabase(), getCollection(), 50, (docs, error) -> {
      if( docs == null) 
      	return;
      
      sampleDocuments = docs;
      WidgetUtils.runIfAlive( visualQueryBuilder, (Runnable) () -> this.showSampleDocuments( docs));
    });
	}
	
	/**
	 * Loads the sampled fields into the builder and refreshes its query, projection and sort
	 * editors with redraw suspended; the finally block restores redraw even on failure.
	 */
	private void showSampleDocuments( final Collection2 pSampleDocs) {
	  
		if( WidgetUtils.isNullOrDisposed( visualQueryBuilder)) {
			return;
		}
		
		visualQueryBuilder.setRedraw(false);
		try {
	        visualQueryBuilder.loadFields( pSampleDocs);
	        visualQueryBuilder.getQueryEditor().onUpdate();
	        visualQueryBuilder.getProjectionEditor().refreshItems();
	        visualQueryBuilder.getSortEditor().refreshItems();
		} finally {
			visualQueryBuilder.setRedraw(true);
		}
	}
  
	/**
	 * Moves the focus back to the tab level.
	 */
	@Override
	public void dismiss() {
		focusLevel = FocusArea.TOP_LEVEL_TAB;
	}

	/**
	 * False when disposed or when the focus is at tab level. For any other focus level it returns
	 * true, first moving the folder to its next page when the results folder has the focus.
	 */
	@Override
	public boolean isDismissed() {
		if (isDisposed())
			return false;
		if (focusLevel == FocusArea.TOP_LEVEL_TAB)
			return false;
		if (focusLevel == FocusArea.RESULTS_TAB) {
			resultsTabFolder.traverse( SWT.TRAVERSE_PAGE_NEXT);
		}
		return true;
	}

	/**
	 * Works like isDismissed, but moves the results folder to its previous page.
	 */
	@Override
	public boolean isActive() {
		if (isDisposed())
			return false;
		if (focusLevel == FocusArea.TOP_LEVEL_TAB)
			return false;
		if (focusLevel == FocusArea.RESULTS_TAB) {
			resultsTabFolder.traverse( SWT.TRAVERSE_PAGE_PREVIOUS);
		}
		return true;
	}
  
  /**
   * Saves only once the builder exists; both the base state and the builder itself go into the
   * node.
   */
  @Override
  protected void saveQueryBuilderState( final DocumentNode doc) {
  	
  	if( visualQueryBuilder != null) {
	    super.saveQueryBuilderState(doc);
	    doc.add( visualQueryBuilder);
  	}
  }

	/**
	 * Stored only when a helper exists.
	 */
	protected void saveAiHelperState( final DocumentNode doc) {
		if( aiHelper != null) {
	    	doc.put("aiHelperExpanded", aiHelperOpen);
		}
	}
  
  /**
   * Stores the selected folder index and the active view kind, with TABLE used when the panel
   * reports none.
   */
  @Override
  protected void saveResultsTabs( final DocumentNode doc) {
		doc.put("resultsTabFolderIndex", resultsTabFolder.getSelectionIndex());
		
		ActiveViewKind activeViewKind = resultsView.getActiveViewKind();
		if (activeViewKind == null) {
			activeViewKind = ActiveViewKind.TABLE;
		}
		
		doc.put("resultsTabFolderViewType", activeViewKind.name());
		super.saveResultsTabs( doc);
  }
  
  /**
   * With exactly two weights, they are stored as the collection and builder weights; any other
   * count stores 50 and 50.
   */
  protected void saveSashWeights( final DocumentNode doc) {
    final int[] weights = sash.getWeights();
    if( weights.length == 2) {
      doc.put( COLL_WEIGHT_KEY, weights[0]);    
      doc.put( VIS_QUERY_WEIGHT_KEY, weights[1]);
    } else {
      doc.put( COLL_WEIGHT_KEY, 50);    
      doc.put( VIS_QUERY_WEIGHT_KEY, 50);    
    } 
  }

  /**
   * Reselects the saved folder index and switches the panel to the saved view kind; a missing view
   * type leaves the current view unchanged.
   */
  @Override
  protected void restoreResultsTabs( final DocumentNode doc) {
        super.restoreResultsTabs(doc);
        int idx = (Integer) doc.get("resultsTabFolderIndex");
        resultsTabFolder.setSelection(idx);

        String viewType = (String) doc.get( "resultsTabFolderViewType");
        if (viewType != null) {
          // valueOf throws for a name that is not an ActiveViewKind constant.
          ActiveViewKind activeViewKind = ActiveViewKind.valueOf(viewType);
          switch (activeViewKind) {
          case TABLE:
            resultsView.showTable();
            break;
          case TREE:
            resultsView.showTree();
            break;
          case JSON:
            resultsView.showJson();
            break;
          default:
            break;
          }
        }
  }
  
  protected void restoreSashWeights(final DocumentNode doc) {
    // the weights may be missing, so ignore any failure
    try {
      // A missing key unboxes null and throws, so the sash keeps its current weights.
      int[] weights = { (Integer) doc.get( COLL_WEIGHT_KEY), (Integer) doc.get(VIS_QUERY_WEIGHT_KEY)};
      sash.setWeights( weights);
    } catch (Exception e) {}
  }

  /**
   * Sets queryBuilderOpen to the inverse of the saved collapsed flag, and leaves it as is when the
   * flag is missing; it shows or hides nothing itself.
   */
  protected void restoreQueryBuilderState( final DocumentNode doc) {
    final Boolean isCollapsed = (Boolean) doc.get("queryBuilder.collapsed");
    if( isCollapsed != null)
      queryBuilderOpen = !isCollapsed;                  
  }
}
