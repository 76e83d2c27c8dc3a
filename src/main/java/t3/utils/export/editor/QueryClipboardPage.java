/*
 * Export page that edits a find query for the descriptor's source and moves that query to and from
 * the clipboard and saved queries. A toolbar offers saved-query loading, copy and paste. A
 * QueryOptionsEditor holds the editable parts, and its change callback writes them into the
 * descriptor's FindQuerySource before firing onChange. update pushes the source back into the
 * editor, so values flow both ways through the same source object. initialize must run before
 * update, copyQuery or pasteQuery, because it creates the editor and toolbar items they use.
 */
package t3.utils.export.editor;

import static app.utils.QueryPart.PROJECTION;
import static app.utils.QueryPart.QUERY;
import static app.utils.QueryPart.SORT;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.QueryLoadToolItem;
import t3.eldanex.gui.actions.Action2;
import t3.eldanex.gui.actions.ExportPageListener;
import t3.eldanex.gui.aggregation.MessageDialog2;
import t3.eldanex.gui.bookmark.BookmarkManager;
import app.utils.AppInfo;
import app.utils.ClipboardUtils;
import app.utils.CollationConverter;
import app.utils.EditionFeature;
import app.utils.ExportOptions;
import app.utils.Platform;
import app.utils.QueryOptionsEditor;
import app.utils.QueryPart;
import t3.utils.extjson.JsonParser2;
import t3.utils.export.unit.ExportDescriptor;
import t3.utils.export.core.ExportDataSource;
import t3.utils.export.core.FindQuerySource;
import t3.utils.export.ExportFormat;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.history.gui.HistoryContainer;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.history.gui.SavedQueryType;
import t3.utils.query.model.ParsedQuery;
import t3.utils.collectionview.CollectionTarget;
import t3.utils.query.ExportTextParser;
import t3.utils.collectionview.CollectionViewStore;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.ToolBarFactory;

public class QueryClipboardPage extends BaseExportPage implements Action2, ExportPageListener {

	/**
	 * Matches text that, apart from whitespace at either end, starts with { and ends with };
	 * DOTALL lets the body span several lines, as in a multi-line filter document.
	 */
	private final Pattern jsonPattern = Pattern.compile("\\A\\s*\\{.*\\}\\s*\\z", Pattern.DOTALL);

	private QueryOptionsEditor queryEditor;
	private QueryLoadToolItem savedQueriesBar;
	private ToolItem pasteItem;

	/**
	 * The source as cast in initialize; run exports it and does nothing while it is still null.
	 */
	FindQuerySource currentConfig;

	public QueryClipboardPage(Composite parent, int flags, ExportDescriptor unit, Runnable onChange, Supplier defaultName) {
		super(parent, flags, unit, onChange, defaultName);
	}

	@Override
	public void initialize() {
		currentConfig = (FindQuerySource) descriptor.getSource();
		// The saved-query and paste items are enabled only when the source already refers to a
		// collection.
		boolean isSet = currentConfig.getCollectionRef() != null;
		// Every format except mongodump passes true as the editor's isJson flag and gets the wider
		// page in getPreferredWidth.
		boolean isJson = !descriptor.getFormat().equals(ExportFormat.MONGODUMP);

		ToolBar toolBar = (ToolBar) ToolBarFactory.INSTANCE.createToolBar(this);
		// The tool item receives the dialog opener, the export runner and the saved-query applier
		// as its callbacks.
		savedQueriesBar = new QueryLoadToolItem(toolBar, BookmarkManager.remoteManager, this::openSavedQueries, this::run, item -> applySavedQuery((CollectionTarget) item));
		savedQueriesBar.setEnabled(isSet);
		ToolItem copyItem = new ToolItem(toolBar, SWT.PUSH);
		copyItem.setImage(IconFactory.getImage(IconName.Copy));
		copyItem.setText("Copy to clipboard");
		copyItem.addSelectionListener(new CopyQueryListener(this));
		pasteItem = new ToolItem(toolBar, SWT.PUSH);
		pasteItem.setImage(IconFactory.getImage(IconName.Paste));
		pasteItem.setText("Paste from clipboard");
		pasteItem.setEnabled(isSet);
		pasteItem.addSelectionListener(new ApplyScope(this, toolBar));

		// The change callback reads the descriptor's source again on each call instead of using
		// currentConfig, copies every editor part into it, and normalises the collation text
		// before it notifies onChange.
		queryEditor = new QueryOptionsEditor(this, isJson, () -> {
			FindQuerySource findQuerySource = (FindQuerySource) descriptor.getSource();
			findQuerySource.setQuery(queryEditor.getQuery());
			findQuerySource.setProjection(queryEditor.getProjection());
			findQuerySource.setSort(queryEditor.getSort());
			findQuerySource.setSkip(queryEditor.getSkip());
			findQuerySource.setLimit(queryEditor.getLimit());
			findQuerySource.setAllowDiskUse(queryEditor.isAllowDiskUse());
			findQuerySource.setCollation(CollationConverter.normalize(queryEditor.getCollationText()));
			onChange.run();
		}, onReset);
		// The stored collation goes through prettify for display, while the change callback above
		// applies normalize on the way back.
		queryEditor.setValues(
				currentConfig.getQuery(),
				currentConfig.getProjection(),
				currentConfig.getSort(),
				currentConfig.getSkip(),
				currentConfig.getLimit(),
				currentConfig.isAllowDiskUse(),
				CollationConverter.prettify(currentConfig.getCollation()));
	}

	@Override
	public void update() {
		FindQuerySource findQuerySource = (FindQuerySource) descriptor.getSource();
		boolean isSet = findQuerySource.getCollectionRef() != null;
		savedQueriesBar.setEnabled(isSet);
		pasteItem.setEnabled(isSet);
		queryEditor.setValues(
				findQuerySource.getQuery(),
				findQuerySource.getProjection(),
				findQuerySource.getSort(),
				findQuerySource.getSkip(),
				findQuerySource.getLimit(),
				findQuerySource.isAllowDiskUse(),
				CollationConverter.prettify(findQuerySource.getCollation()));
		queryEditor.refresh();
	}

	@Override
	public int getPreferredWidth() {
		// For example, a JSON format on Linux gives 215 * 1.2 = 258, while mongodump on other
		// platforms gives 170.
		double scale = Platform.isLinux() ? 1.2 : 1.0;
		boolean isJson = !descriptor.getFormat().equals(ExportFormat.MONGODUMP);
		int width = isJson ? 215 : 170;
		return (int) (width * scale);
	}

	@Override
	protected void confirmAndRun(ExportDataSource source) {
		// Stops before the export when the edition check for find-query export fails.
		if (!AppInfo.checkFeature(getShell(), EditionFeature.EXPORT_FIND_QUERY)) return;
		super.confirmAndRun(source);
	}

	@Override
	public void copyQuery() {
		Map<QueryPart, String> errors = queryEditor.getErrors();
		// When there are syntax errors, nothing is copied. A dialog lists each failing part in
		// query, projection, sort order, and its details hold those parts' texts joined by commas.
		// For example, a bad query and a bad sort give the details "query, sort" and two message
		// lines.
		if (!errors.isEmpty()) {
			String query = "";
			String errorMessage = "";
			if (errors.containsKey(QUERY)) {
				query += queryEditor.getQuery();
				errorMessage += QUERY.getDescription() + ": " + errors.get(QUERY);
			}
			if (errors.containsKey(PROJECTION)) {
				query += (query.isEmpty() ? "" : ", ") + queryEditor.getProjection();
				errorMessage += (errorMessage.isEmpty() ? "" : "\n") + PROJECTION.getDescription() + ": " + errors.get(PROJECTION);
			}
			if (errors.containsKey(SORT)) {
				query += (query.isEmpty() ? "" : ", ") + queryEditor.getSort();
				errorMessage += (errorMessage.isEmpty() ? "" : "\n") + SORT.getDescription() + ": " + errors.get(SORT);
			}
			MessageDialog2 dialog = new MessageDialog2(SwtUtils.getDisplay().getActiveShell(),
					"Failed to copy",
					"Failed to copy query\n\nSyntax Error:\n" + errorMessage,
					query);
			dialog.open();
			return;
		}

		// Copies the string built from the descriptor's source, which the editor's change callback
		// keeps in step with the editor.
		ClipboardUtils.copyNonEmptyText(((FindQuerySource) descriptor.getSource()).toQueryString());
	}

	@Override
	public void pasteQuery(UUID targetCollectionRef, String text) {
		try {
			// A bare JSON object is taken as the query filter; anything else is parsed as a full query
			if (jsonPattern.matcher(text).matches()) {
				// The text is formatted only to validate it, and the result is discarded: a
				// malformed object throws into the catch below before the source is touched.
				new JsonParser2().format(text, true);

				FindQuerySource findQuerySource = (FindQuerySource) descriptor.getSource();
				// Only the filter is replaced; projection, sort, skip, limit, disk use and
				// collation keep their source values and are pushed back into the editor.
				findQuerySource.setQuery(text);
				queryEditor.setValues(
						findQuerySource.getQuery(),
						findQuerySource.getProjection(),
						findQuerySource.getSort(),
						findQuerySource.getSkip(),
						findQuerySource.getLimit(),
						findQuerySource.isAllowDiskUse(),
						CollationConverter.prettify(findQuerySource.getCollation()));
			} else {
				ParsedQuery parsed = ExportTextParser.parse(text);
				// A null parse result is turned into an exception, so the error dialog below is
				// shown.
				if (parsed == null) throw new Exception();

				String collectionName = descriptor.getSource().getCollectionName();
				// SWITCH adopts the collection name from the pasted text, CANCEL returns without
				// onChange, and any other choice keeps the current collection name.
				ConflictChoice conflictChoice = resolveConflict(targetCollectionRef, parsed.getCollectionName());
				switch (conflictChoice) {
					case SWITCH: collectionName = parsed.getCollectionName(); break;
					case CANCEL: return;
					default: break;
				}

				queryEditor.setParsedQuery(parsed);
				// storeQuery writes only the collection name, filter, projection, sort, skip and
				// limit, so the source's disk use and collation are left as they were.
				storeQuery(collectionName);
			}

			onChange.run();
		} catch (Exception e) {
			// Any exception from validation, parsing or conflict handling logs a fixed message and
			// shows the exception text, with the pasted text as details.
			Logger.error("A paste from clipboard error occured");
			MessageDialog2 dialog = new MessageDialog2(SwtUtils.getDisplay().getActiveShell(),
					"Failed to paste",
					"Failed to paste query\n\nSyntax Error:\n" + e,
					text);
			dialog.open();
		}
	}

	/**
	 * Copies the editor's core query parts and the given collection name into the source; callers
	 * that also need disk use and collation set those themselves.
	 */
	private void storeQuery(String collectionName) {
		FindQuerySource findQuerySource = (FindQuerySource) descriptor.getSource();
		findQuerySource.setCollectionName(collectionName);
		findQuerySource.setQuery(queryEditor.getQuery());
		findQuerySource.setProjection(queryEditor.getProjection());
		findQuerySource.setSort(queryEditor.getSort());
		findQuerySource.setSkip(queryEditor.getSkip());
		findQuerySource.setLimit(queryEditor.getLimit());
	}

	@Override
	public ExportOptions getPreferences() {
		// Returns ExportOptions.DEFAULT whatever the descriptor holds.
		return ExportOptions.DEFAULT;
	}

	/**
	 * Loads a saved target into the editor and then the source, keeping the current collection
	 * name; beyond storeQuery it also copies disk use and collation, read back from the editor.
	 */
	private void applySavedQuery(CollectionTarget target) {
		queryEditor.setValues(
				target.getQuery(),
				target.getProjection(),
				target.getSort(),
				target.getSkip(),
				target.getLimit(),
				target.isAllowDiskUse(),
				CollationConverter.prettify(target.getCollation()));
		storeQuery(descriptor.getSource().getCollectionName());
		FindQuerySource findQuerySource = (FindQuerySource) descriptor.getSource();
		findQuerySource.setAllowDiskUse(queryEditor.isAllowDiskUse());
		findQuerySource.setCollation(CollationConverter.normalize(queryEditor.getCollationText()));
		onChange.run();
	}

	@Override
	public void openSavedQueries() {
		// Without the saved-queries edition feature this returns with no dialog.
		if (!AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY)) return;

		SavedQueriesTab activeTab = SavedQueriesTab.EXPORT_QUERY_TAB;
		SavedQueryType activeSubTab = SavedQueryType.BOOKMARK;
		Optional<UUID> selectedItem = Optional.empty();
		CollectionViewStore folder = CollectionViewStore.getInstance();
		// The dialog opens on the bookmarks sub-tab of the export query tab with nothing
		// preselected; picking an item applies it through applySavedQuery, and the connected flag
		// is ignored.
		HistoryContainer dialog =
				new HistoryContainer(getShell(), activeTab, activeSubTab, selectedItem, folder, BookmarkManager.remoteManager,
						(item, connected) -> applySavedQuery((CollectionTarget) item), null, null);
		dialog.open();
	}

	@Override
	public void run() {
		// Exports the source captured in initialize; before initialize it does nothing.
		if (currentConfig != null) confirmAndRun(currentConfig);
	}
}
