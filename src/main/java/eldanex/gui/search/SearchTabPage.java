package eldanex.gui.search;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import eldanex.gui.TabOpener;
import app.utils.AppInfo;
import app.utils.DocumentEntry;
import app.utils.EditionFeature;
import app.utils.Options;
import app.utils.ValueSearcher;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.json.JsonFormatter;
import t3.utils.query.model.ParsedQuery;
import t3.utils.state.ArgumentMap;
import t3.utils.state.DocumentContent;
import t3.utils.state.DocumentNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.tabs.CollectionHandler;

/**
 * Value search page: searches field names and values of the documents of one collection, or of
 * every collection of a database, and lists each match with its collection, document id, field
 * and value.
 */
public class SearchTabPage extends CollectionHandler implements DocumentContent {

	/** Turns a document id into the text shown in the id column. */
	interface IdResolver {
		String resolve(Object id);
	}

	private static final String[] SCOPE_LABELS = { "Names and values", "Field names", "Values" };
	private static final Options[] SCOPES = { Options.VALUE_NAME, Options.NAME, Options.VALUE };

	private final String database;
	private final String collection;
	private final ValueSearcher searcher = new ValueSearcher();
	/** Every match of the last search; results holds the ones that pass the current filter. */
	private final List<DocumentEntry> found = new ArrayList<DocumentEntry>();
	List<DocumentEntry> results = new ArrayList<DocumentEntry>();
	boolean showHidden;
	final IdResolver nameResolver = id -> new JsonFormatter().writer().format(id).text;

	Text searchField;
	private Button matchCaseButton;
	private Button regexButton;
	private Combo scopeCombo;
	private Button searchButton;
	private Button hiddenButton;
	private QueryToolbar queryToolbar;
	private Text filterField;
	private String filterText = "";
	private Label countLabel;
	TableViewer viewer;

	public SearchTabPage(SearchTab settings, ArgumentMap args) {
		super((Composite) args.get("parent"), SWT.NONE, findConnection(settings.get("connectionId")));
		this.database = (String) settings.get("database");
		this.collection = (String) settings.get("collection");
		this.showHidden = Boolean.TRUE.equals(settings.get("showHidden"));
		createControls();
		restore(settings);
	}

	private static Connection2 findConnection(Object id) {
		return id == null ? null : TabOpener.getCurrent().getMongoService().findConnection(UUID.fromString((String) id));
	}

	private void createControls() {
		setLayout(GridLayoutBuilder.create().numColumns(1).build());

		Composite searchRow = new Composite(this, SWT.NONE);
		searchRow.setLayout(GridLayoutBuilder.create().numColumns(6).margins(0, 0).build());
		searchRow.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		new Label(searchRow, SWT.NONE).setText("Search for:");
		searchField = new Text(searchRow, SWT.BORDER | SWT.SINGLE);
		searchField.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		searchField.addKeyListener(new EnterKeyListener(this));
		scopeCombo = new Combo(searchRow, SWT.READ_ONLY);
		scopeCombo.setItems(SCOPE_LABELS);
		scopeCombo.select(0);
		scopeCombo.addSelectionListener(new RecomputeListener(this));
		matchCaseButton = new Button(searchRow, SWT.CHECK);
		matchCaseButton.setText("Match case");
		regexButton = new Button(searchRow, SWT.CHECK);
		regexButton.setText("Regular expression");
		searchButton = new Button(searchRow, SWT.PUSH);
		searchButton.setText("Search");
		searchButton.addSelectionListener(new SearchListener(this));

		queryToolbar = new QueryToolbar(this, this::markChanged, () -> collection == null ? "" : collection);
		Composite queryButtons = new Composite(this, SWT.NONE);
		queryButtons.setLayout(GridLayoutBuilder.create().numColumns(2).margins(0, 0).build());
		Button apply = new Button(queryButtons, SWT.PUSH);
		apply.setText("Apply query");
		apply.addSelectionListener(new ApplyListener(this));
		Button reset = new Button(queryButtons, SWT.PUSH);
		reset.setText("Reset");
		reset.addSelectionListener(new ResetListener(this));

		Composite filterRow = new Composite(this, SWT.NONE);
		filterRow.setLayout(GridLayoutBuilder.create().numColumns(5).margins(0, 0).build());
		filterRow.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		new Label(filterRow, SWT.NONE).setText("Filter results:");
		filterField = new Text(filterRow, SWT.BORDER | SWT.SINGLE);
		filterField.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		Button filterButton = new Button(filterRow, SWT.PUSH);
		filterButton.setText("Filter");
		filterButton.addSelectionListener(new ExecuteListener(this));
		hiddenButton = new Button(filterRow, SWT.CHECK);
		hiddenButton.setText("Show system collections");
		hiddenButton.setSelection(showHidden);
		hiddenButton.addSelectionListener(new ToggleListener(this));
		countLabel = new Label(filterRow, SWT.NONE);
		countLabel.setLayoutData(GridDataBuilder.create().hint(180, SWT.DEFAULT).build());

		createViewer();
		updateCounts();
	}

	private void createViewer() {
		viewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.getTable().setLayoutData(GridDataBuilder.create().grab(true, true).build());
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		addColumn("Database", 120, new DelegatingStyledCellLabelProvider(new StyledLabelProvider(this)));
		addColumn("Collection", 220, new DelegatingStyledCellLabelProvider(new ResultStyledLabelProvider(this)));
		addColumn("_id", 200, new TextLabelProvider(this));
		addColumn("Field", 200, new DelegatingStyledCellLabelProvider(new HighlightLabelProvider(
				e -> ((DocumentEntry) e).getDocument().getPath(), Options.NAME)));
		addColumn("Value", 300, new DelegatingStyledCellLabelProvider(new HighlightLabelProvider(
				e -> String.valueOf(((DocumentEntry) e).getDocument().getValue()), Options.VALUE)));
		viewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer v, Object parent, Object element) {
				DocumentEntry it = (DocumentEntry) element;
				return showHidden || !Connection2.isSystemCollection(it.getKey(), it.getLabel());
			}
		});
		OpenInEditorListener openListener = new OpenInEditorListener(this);
		viewer.getTable().addListener(SWT.DefaultSelection, e -> openListener.widgetSelected(null));

		Menu menu = new Menu(viewer.getTable());
		MenuItem open = new MenuItem(menu, SWT.PUSH);
		open.setText("Open in editor");
		open.addSelectionListener(openListener);
		MenuItem refresh = new MenuItem(menu, SWT.PUSH);
		refresh.setText("Refresh");
		refresh.addSelectionListener(new RefreshListener(this));
		viewer.getTable().setMenu(menu);
	}

	private void addColumn(String title, int width, CellLabelProvider provider) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(provider);
	}

	private void restore(SearchTab settings) {
		if (settings.get("searchText") != null)
			searchField.setText((String) settings.get("searchText"));
		matchCaseButton.setSelection(Boolean.TRUE.equals(settings.get("matchCase")));
		regexButton.setSelection(Boolean.TRUE.equals(settings.get("regex")));
		if (settings.get("scope") != null)
			scopeCombo.select(Arrays.asList(SCOPES).indexOf(Options.valueOf((String) settings.get("scope"))));
		if (settings.get("query") != null)
			queryToolbar.setQuery((String) settings.get("query"), (String) settings.get("projection"),
					(String) settings.get("sort"), ((Number) settings.get("skip")).intValue(),
					((Number) settings.get("limit")).intValue(), false, null);
	}

	@Override
	public DocumentNode serialize() {
		Map<String, Object> map = new HashMap<String, Object>();
		if (getConnection() != null)
			map.put("connectionId", getConnection().getId().toString());
		map.put("database", database);
		map.put("collection", collection);
		map.put("showHidden", showHidden);
		map.put("searchText", searchField.getText());
		map.put("matchCase", matchCaseButton.getSelection());
		map.put("regex", regexButton.getSelection());
		map.put("scope", getScope().name());
		map.put("query", queryToolbar.getQuery());
		map.put("projection", queryToolbar.getProjection());
		map.put("sort", queryToolbar.getSort());
		map.put("skip", queryToolbar.getSkip());
		map.put("limit", queryToolbar.getLimit());
		return new SearchTab(map);
	}

	@Override
	public String getDatabaseName() {
		return database;
	}

	@Override
	public String getCollectionName() {
		return collection;
	}

	private Options getScope() {
		return SCOPES[Math.max(0, scopeCombo.getSelectionIndex())];
	}

	/**
	 * Starts a search with the current text, options and query; while one runs, stops it instead.
	 */
	void runSearch() {
		if (searcher.isSearching()) {
			searcher.stop();
			return;
		}
		if (!AppInfo.checkFeature(getShell(), EditionFeature.VALUE_SEARCH) || searchField.getText().isEmpty())
			return;
		if (getConnection() == null || !getConnection().isConnected()) {
			Dialogs.showError(getShell(), "Search", "The connection of this tab is not open.");
			return;
		}
		if (!queryToolbar.getErrors().isEmpty()) {
			Dialogs.showError(getShell(), "Search", "The query has errors: " + queryToolbar.getErrors());
			return;
		}
		ParsedQuery query;
		List<MongoCollection> collections = new ArrayList<MongoCollection>();
		try {
			query = ParsedQuery.of(database, collection);
			query.setQueryAndProjection(queryToolbar.getQuery(), queryToolbar.getProjection());
			query.setSort(queryToolbar.getSort());
			query.setSkip(queryToolbar.getSkip());
			query.setLimit(queryToolbar.getLimit());
			List<String> databases = database != null ? List.of(database) : getConnection().getDatabaseNames();
			for (String db : databases) {
				MongoDatabase mongoDatabase = getConnection().getDatabase(db);
				List<String> names = collection != null ? List.of(collection)
						: getConnection().getCollectionNames(db, true, false);
				for (String name : names)
					collections.add(mongoDatabase.getCollection(name));
			}
		} catch (Exception e) {
			Logger.error(e, "Could not prepare the value search");
			Dialogs.showError(getShell(), "Search", "Could not prepare the search.", e);
			return;
		}
		found.clear();
		results = loadResults();
		refreshTable();
		searchButton.setText("Stop");
		updateCounts();
		searcher.search(collections, searchField.getText(), matchCaseButton.getSelection(),
				regexButton.getSelection(), query, batch -> onResults((List<DocumentEntry>) batch),
				this::onSearchEnded, getScope());
	}

	private void onResults(List<DocumentEntry> batch) {
		if (isDisposed())
			return;
		// The searcher reuses the batch list, so its items are copied here.
		found.addAll(batch);
		results = loadResults();
		refreshTable();
		updateCounts();
	}

	private void onSearchEnded() {
		if (isDisposed())
			return;
		searchButton.setText("Search");
		updateCounts();
		if (searcher.getError() != null)
			Dialogs.showError(getShell(), "Search", "The search failed.", searcher.getError());
	}

	/** Applies the filter text to the matches found. */
	void executeFilter() {
		filterText = filterField.getText().trim();
		results = loadResults();
		refreshTable();
		updateCounts();
	}

	/** Takes the edited query and, when there is something to search for, searches again with it. */
	void applyChanges() {
		if (!queryToolbar.getErrors().isEmpty()) {
			Dialogs.showError(getShell(), "Query", "The query has errors: " + queryToolbar.getErrors());
			return;
		}
		reset();
		if (!searchField.getText().isEmpty() && !searcher.isSearching())
			runSearch();
	}

	/** Clears the search text, options, query and results. */
	void resetFields() {
		searcher.stop();
		searchField.setText("");
		matchCaseButton.setSelection(false);
		regexButton.setSelection(false);
		scopeCombo.select(0);
		queryToolbar.setQuery("", "", "", 0, 0, false, null);
		filterField.setText("");
		filterText = "";
		found.clear();
		results = loadResults();
		refreshTable();
		updateCounts();
	}

	/** The matches of the current scope whose collection, field or value contains the filter text. */
	List<DocumentEntry> loadResults() {
		Options scope = getScope();
		String filter = filterText.toLowerCase();
		List<DocumentEntry> list = new ArrayList<DocumentEntry>();
		for (DocumentEntry it : found) {
			if (scope != Options.VALUE_NAME && it.getOptions() != scope && it.getOptions() != Options.VALUE_NAME)
				continue;
			String text = it.getKey() + "." + it.getLabel() + " " + it.getDocument().getPath() + " "
					+ it.getDocument().getValue();
			if (filter.isEmpty() || text.toLowerCase().contains(filter))
				list.add(it);
		}
		return list;
	}

	void refreshTable() {
		viewer.setInput(results);
	}

	void updateCounts() {
		int shown = viewer.getTable().getItemCount();
		String text = shown + " of " + found.size() + " matches";
		countLabel.setText(searcher.isSearching() ? text + " (searching)" : text);
		countLabel.getParent().layout();
	}

	void refreshView() {
		viewer.refresh();
		layout(true, true);
	}

	/** Shows or hides matches in system collections. */
	void applyHidden(boolean show) {
		hiddenButton.setSelection(show);
		viewer.refresh();
		updateCounts();
	}

	@Override
	public void dispose() {
		searcher.stop();
		super.dispose();
	}
}
