/*
 * Panel pairing a query options editor with toolbar buttons that load, copy and paste queries. A
 * successful paste, a file load and a bookmark choice each end by running the onChange callback;
 * setQuery does not. createControl builds the editor last, so every other method needs the
 * constructor to have run first.
 */
package eldanex.gui.search;

import com.mongodb.client.model.Collation;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.QueryLoadToolItem;
import t3.eldanex.gui.aggregation.MessageDialog2;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import app.utils.AppInfo;
import app.utils.ClipboardUtils;
import app.utils.CollationConverter;
import app.utils.CursorUtils;
import app.utils.EditionFeature;
import app.utils.FileFilterSpec;
import app.utils.OpenFormat;
import app.utils.QueryOptionsEditor;
import app.utils.QueryPart;
import t3.utils.query.model.ParsedQuery;
import t3.utils.collectionview.CollectionTarget;
import t3.utils.query.ExportTextParser;
import t3.utils.collectionview.CollectionViewStore;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.ThemeColors;
import t3.utils.history.gui.HistoryContainer;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.history.gui.SavedQueryType;
import t3.utils.widgets.FileDialogBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.extjson.JsonParser2;

public class QueryToolbar {

	/**
	 * Package-visible so PasteQueryListener can reach its shell for the feature check.
	 */
	Composite panel;
	private QueryOptionsEditor editor;
	/**
	 * Supplies the first argument to CursorUtils.build when copying; its result is cast to String.
	 */
	private Supplier queryTextSupplier;
	/**
	 * Run after a paste, a file load or a bookmark choice, and also handed to the editor when it
	 * is created.
	 */
	private Runnable onChange;
	/**
	 * Matches text that, apart from surrounding whitespace, starts with '{' and ends with '}'.
	 * DOTALL lets it span lines, so " { a: 1 }\n" matches and "db.c.find({})" does not.
	 */
	private final Pattern JSON_PATTERN = Pattern.compile("\\A\\s*\\{.*\\}\\s*\\z", Pattern.DOTALL);
	private QueryLoadToolItem actionBar;
	/**
	 * Kept so setEditable can switch the paste button; the copy button has no field and stays
	 * enabled.
	 */
	private ToolItem pasteItem;

	public QueryToolbar(Composite parent, Runnable onChange, Supplier queryTextSupplier) {
		this.queryTextSupplier = queryTextSupplier;
		this.onChange = onChange;
		createControl(parent);
	}
	
	public void createControl(Composite parent) {
		
		panel = new Composite(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		panel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).span(2,1).build());
		panel.setBackground(ThemeColors.getPanelBackground());		

		ToolBar upperBar = (ToolBar) WidgetFactory.DEFAULT.createToolBar(panel);
		upperBar.setBackground(ThemeColors.getPanelBackground());
		
		// Its callbacks show saved queries, load a query from a file, and apply a chosen bookmark.
		actionBar = new QueryLoadToolItem(upperBar, BookmarkManager.remoteManager, 
			this::showSavedQueries, this::openQueryFromFile, (Consumer<CollectionTarget>)this::applyBookmark);
				
		ToolItem copyItem = new ToolItem(upperBar, SWT.PUSH);
		copyItem.setImage(IconFactory.getImage(IconName.Copy));
		copyItem.setText("Copy query to clipboard");
		copyItem.addSelectionListener(new CopyQueryListener(this));

		pasteItem = new ToolItem(upperBar, SWT.PUSH);
		pasteItem.setImage(IconFactory.getImage(IconName.Paste));
		pasteItem.setText("Paste query from clipboard");
		pasteItem.addSelectionListener(new PasteQueryListener(this));

		WidgetUtils.configure(panel);
		
		editor = new QueryOptionsEditor(panel, true, false,
				onChange, ThemeColors.getPanelBackground(), null);
		
	}
	
/**
 * Picks a script file and pastes its contents. onChange runs even when the dialog is cancelled,
 * and runs twice after a successful paste. Any exception, such as a read failure, goes to an error
 * dialog and the log. Syntax errors are handled inside pasteQuery and never reach this catch.
 */
public void openQueryFromFile() {
		
		if (!AppInfo.checkFeature(panel.getShell(), EditionFeature.VALUE_SEARCH))
			return;

		final OpenFormat format = OpenFormat.SCRIPT;
		final FileFilterSpec[] filters = format.getFilters();
		File file;		
		try {
			file = new FileDialogBuilder(WidgetUtils.getDisplay().getActiveShell(), 
					"Open " + format.getName()).filters(filters).openFile();
			if (file != null) {
				String str = Files.readString(file.toPath(), Charset.defaultCharset());  
				pasteQuery(str);
			}
			onChange.run();
		} catch (Exception e) {
			Dialogs.showError(WidgetUtils.getDisplay().getActiveShell(), 
					"Execution Error", 
					"Could not execute the operation. Please try again.", e);
			Logger.error(e, "Could not execute the operation. Please try again.");
		}				
	}

	/**
	 * Treats text matching JSON_PATTERN as a query object that replaces only the query, keeping
	 * the editor's projection, sort, skip, limit, explain and collation. Other text must parse as
	 * exported query text, where a null result counts as failure. On failure onChange is skipped
	 * and a dialog shows the error beside the rejected text.
	 */
	final void pasteQuery(String text) {
		try {
			if (JSON_PATTERN.matcher(text).matches()) {
				
				// The result is discarded; the call only throws on bad syntax, before the editor
				// is changed.
				new JsonParser2().parse(text, true);
				
				editor.setQuery(text, editor.getProjection(), 
						editor.getSort(), editor.getSkip(), 
						editor.getLimit(), editor.isExplain(), 
						editor.getCollation());				
			} else {
				
				ParsedQuery parsedQuery = ExportTextParser.parse(text);
				if (parsedQuery == null)
					throw new Exception();
				
				editor.setParsedQuery(parsedQuery);				
			}
			onChange.run();
		} catch (Exception e1) {
			Logger.error("A paste from clipboard error occured");			
			new MessageDialog2(WidgetUtils.getDisplay().getActiveShell(), 
					"Failed to paste", 
					"Failed to paste query\n\nSyntax Error:\n" + e1, 
					text)
			.open();
		}
	}

	/**
	 * When the editor reports errors, nothing is copied. A dialog lists query, projection and sort
	 * errors; errors in other parts still block the copy, with empty dialog text.
	 */
	public void copyQuery() {
		Map errors = editor.getErrors();
		if (!errors.isEmpty()) {
			String query = "";
			String errorStr = "";
			// Each failing part adds its text to query, joined by ', ', and adds its description
			// and message to errorStr.
			if (errors.containsKey(QueryPart.QUERY)) {
				query += editor.getQuery();
				errorStr += QueryPart.QUERY.getDescription() 
				+ ": " + errors.get(QueryPart.QUERY);
			}
			if (errors.containsKey(QueryPart.PROJECTION)) {
				query += (query.isEmpty() ? "" : ", ") 
					+ editor.getProjection();
				errorStr += (query.isEmpty() ? "" : "\n") 
					+ QueryPart.PROJECTION.getDescription() 
					+ ": " + errors.get(QueryPart.PROJECTION);
			}
			if (errors.containsKey(QueryPart.SORT)) {
				query += (query.isEmpty() ? "" : ", ") 
					+ editor.getSort();
				errorStr += (query.isEmpty() ? "" : "\n") 
					+ QueryPart.SORT.getDescription() 
					+ ": " + errors.get(QueryPart.SORT);
			}
			new MessageDialog2(WidgetUtils.getDisplay().getActiveShell(), 
					"Failed to copy", 
					"Failed to copy query\n\nSyntax Error:\n" + errorStr, 
					query)
			.open();		
			return;
		}
		// The supplier's string comes first, then every editor field; the result is converted to a
		// String for the clipboard.
		CharSequence text = CursorUtils.build(
				(String) queryTextSupplier.get(),
				editor.getQuery(),
				editor.getProjection(),
				editor.getSort(),
				editor.getSkip(),
				editor.getLimit(),
				editor.isExplain(),
				editor.getCollation());
		
		ClipboardUtils.copyNonEmptyText(text.toString());		
	}
	
	/**
	 * Disposing the panel also disposes the widgets created inside it; a repeat call does nothing.
	 */
	public void dispose() {
		if (!WidgetUtils.isDisposed(panel)) {
			panel.dispose();
		}		
	}

	/**
	 * Sets the editor fields directly, without running onChange.
	 */
	public void setQuery(String query, String projection, String order, int offset, int limit,
			boolean explain, Collation collation) {
		editor.setQuery(query, projection, order, offset, limit, explain, collation);		
	}
	
	public String getQuery() {
		return editor.getQuery();
	}

	public String getProjection() {
		return editor.getProjection();
	}

	public String getSort() {
		return editor.getSort();
	}

	public int getSkip() {
		return editor.getSkip();
	}

	public int getLimit() {
		return editor.getLimit();
	}

	public void setReadOnly(boolean readOnly) {
		editor.setReadOnly(readOnly);
	}

	public Map getErrors() {
		return editor.getErrors();		
	}

	/**
	 * Switches the load item, the paste button and the editor together; copying stays available.
	 */
	public void setEditable(boolean enabled) {
		actionBar.setEnabled(enabled);
		pasteItem.setEnabled(enabled);
		editor.setEditable(enabled);
	}

	/**
	 * Copies every field of the target into the editor, converting its collation through
	 * CollationConverter, then runs onChange.
	 */
	private void applyBookmark(CollectionTarget target) {
		editor.setQuery(target.getQuery(), 
				target.getProjection(), target.getSort(), 
				target.getSkip(), target.getLimit(),
				target.isExplain(), 
				CollationConverter.parseCollation(target.getCollation()));
		onChange.run();		
	}
		
	/**
	 * Returns without opening anything when the saved-queries feature is absent. Choosing an entry
	 * in the dialog casts it to CollectionTarget and applies it through applyBookmark, ignoring
	 * the replace flag.
	 */
	public void showSavedQueries() {
		if (!AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY))
			return;
		
		HistoryContainer diag = new HistoryContainer(panel.getShell(),
				SavedQueriesTab.EXPORT_QUERY_TAB, SavedQueryType.BOOKMARK,
				Optional.empty(), CollectionViewStore.getInstance(), BookmarkManager.remoteManager,
				(BiConsumer<OpenTarget,Boolean>)
				(t,replace) -> applyBookmark((CollectionTarget)t), null, null);		
		diag.open();		
	}	
}
