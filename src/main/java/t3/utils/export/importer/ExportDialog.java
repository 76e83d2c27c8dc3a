package t3.utils.export.importer;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import app.utils.connman.Connection2;
import t3.utils.export.ColumnValue;
import t3.utils.export.DuplicateMode;
import t3.utils.export.formatoptions.CsvDelimiter;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The CSV import tab: CSV files, the delimiter they are read with, whether their first line names
 * the fields, the columns with the field each is imported as, a preview of the first records, and
 * what happens to documents whose _id the target collection holds already.
 */
public class ExportDialog extends Composite {

	/** Records shown in the preview. */
	private static final int PREVIEW_SIZE = 20;

	/** How the files are read: the delimiter, and the records read with it until it changes. */
	static final class CsvReadOptions {
		char delimiter = CsvDelimiter.COMMA.getDelimiter();
		List<CSVRecord> cache;
	}

	/** Whether the first line of a file holds the field names. */
	static final class HeaderOption {
		boolean enabled = true;
	}

	final Connection2 connection;
	final String databaseName;
	final String collectionName;
	final CsvReadOptions csvOptions = new CsvReadOptions();
	final HeaderOption options = new HeaderOption();
	DuplicateMode insertionMode = DuplicateMode.INSERT_WITH_NEW_ID;
	final Color disabledForeground;
	final Combo delimiterCombo;
	final Text delimiterText;
	final Combo insertionModeCombo;
	final Button checkbox;
	private final org.eclipse.swt.widgets.List fileList;
	private final TableViewer columnViewer;
	private final Text preview;
	private final List<Path> files = new ArrayList<>();
	private RowModel columns = new RowModel(List.of(), List.of());
	boolean dirty;

	ExportDialog(Composite parent, ComboField tabItem, Connection2 connection, String databaseName, String collectionName) {
		super(parent, SWT.NONE);
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		disabledForeground = getDisplay().getSystemColor(SWT.COLOR_WIDGET_DISABLED_FOREGROUND);
		setLayout(new GridLayout(1, false));

		Label target = new Label(this, SWT.NONE);
		target.setText("Target: " + (connection == null ? "no connection" : connection.getName())
				+ (databaseName == null ? "" : " > " + databaseName)
				+ (collectionName == null ? "" : " > " + collectionName));

		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayout(new GridLayout(5, false));
		Button add = new Button(buttons, SWT.PUSH);
		add.setText("Add CSV files...");
		add.addListener(SWT.Selection, e -> addFiles());
		Button remove = new Button(buttons, SWT.PUSH);
		remove.setText("Remove");
		remove.addListener(SWT.Selection, e -> removeSelected());
		Button apply = new Button(buttons, SWT.PUSH);
		apply.setText("Apply");
		apply.setToolTipText("Reads the columns again with the current settings, keeping the field names");
		apply.addSelectionListener(new ExportDialogApplyListener(this));
		Button generate = new Button(buttons, SWT.PUSH);
		generate.setText("Reset field names");
		generate.addSelectionListener(new ExportDialogGenerateListener(this));
		Button run = new Button(buttons, SWT.PUSH);
		run.setText("Start import");
		run.addSelectionListener(new ExportDialogActionListener(this));

		Composite settings = new Composite(this, SWT.NONE);
		settings.setLayout(new GridLayout(5, false));
		new Label(settings, SWT.NONE).setText("Delimiter:");
		delimiterCombo = new Combo(settings, SWT.READ_ONLY);
		for (CsvDelimiter delimiter : CsvDelimiter.values()) {
			delimiterCombo.add(delimiter.getDescription());
		}
		delimiterCombo.add("Other");
		delimiterCombo.select(0);
		delimiterText = new Text(settings, SWT.BORDER);
		delimiterText.setTextLimit(1);
		delimiterText.setEnabled(false);
		delimiterText.setLayoutData(new GridData(30, SWT.DEFAULT));
		DelimiterSelectionListener delimiterListener = new DelimiterSelectionListener(this);
		delimiterCombo.addSelectionListener(delimiterListener);
		delimiterText.addListener(SWT.Modify, e -> {
			if (delimiterText.isEnabled()) delimiterListener.widgetSelected(null);
		});
		new Label(settings, SWT.NONE).setText("When the _id exists:");
		insertionModeCombo = new Combo(settings, SWT.READ_ONLY);
		Arrays.stream(DuplicateMode.values()).forEach(mode -> insertionModeCombo.add(mode.toLongDescription()));
		insertionModeCombo.select(insertionModeCombo.indexOf(insertionMode.toLongDescription()));
		insertionModeCombo.addSelectionListener(new ModeSelectionListener(this));
		checkbox = new Button(settings, SWT.CHECK);
		checkbox.setText("The first line holds the field names");
		checkbox.setSelection(options.enabled);
		checkbox.addSelectionListener(new OptionCheckboxListener(this));

		SashForm sash = new SashForm(this, SWT.VERTICAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		SashForm top = new SashForm(sash, SWT.HORIZONTAL);
		fileList = new org.eclipse.swt.widgets.List(top, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		fileList.addListener(SWT.Selection, e -> refresh());
		fileList.addMouseListener(new SourceDoubleClickListener(this));
		columnViewer = new TableViewer(top, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		columnViewer.getTable().setHeaderVisible(true);
		columnViewer.setContentProvider(ArrayContentProvider.getInstance());
		TableViewerColumn field = new TableViewerColumn(columnViewer, SWT.NONE);
		field.getColumn().setText("Field (double click to rename or skip)");
		field.getColumn().setWidth(200);
		field.setLabelProvider(new NameLabelProvider(this));
		TableViewerColumn sample = new TableViewerColumn(columnViewer, SWT.NONE);
		sample.getColumn().setText("First value");
		sample.getColumn().setWidth(200);
		sample.setLabelProvider(new ForegroundLabelProvider(this));
		columnViewer.getTable().addMouseListener(new OptionsDoubleClickListener2(this));
		top.setWeights(new int[] { 1, 2 });
		preview = new Text(sash, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		preview.addMouseListener(new DialogDoubleClickListener(this));
		sash.setWeights(new int[] { 2, 1 });
	}

	public static ExportDialog create(FocusableControl control, ComboField item, Object state, Connection2 connection,
			String databaseName, String collectionName) {
		return new ExportDialog(control, item, connection, databaseName, collectionName);
	}

	void markDirty() {
		dirty = true;
	}

	private void addFiles() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
		dialog.setFilterExtensions(new String[] { "*.csv;*.tsv;*.txt", "*.*" });
		if (dialog.open() == null) return;
		for (String name : dialog.getFileNames()) {
			Path path = Paths.get(dialog.getFilterPath(), name);
			files.add(path);
			fileList.add(path.toString());
		}
		if (fileList.getSelectionCount() == 0 && fileList.getItemCount() > 0) fileList.select(0);
		markDirty();
		refresh();
	}

	private void removeSelected() {
		int[] selected = fileList.getSelectionIndices();
		for (int i = selected.length - 1; i >= 0; i--) {
			files.remove(selected[i]);
		}
		fileList.remove(selected);
		markDirty();
		refresh();
	}

	private Path selectedFile() {
		int index = fileList.getSelectionIndex();
		return index < 0 ? null : files.get(index);
	}

	/** Reads the selected file again with the current delimiter and shows its columns and records. */
	void refresh() {
		csvOptions.cache = null;
		readColumns(false);
	}

	/** The header option changed: the columns and their names are read again. */
	void refreshOptions() {
		readColumns(false);
	}

	/** Reads the columns with the current settings and keeps the field names already given. */
	void apply() {
		csvOptions.cache = null;
		readColumns(true);
		dirty = false;
	}

	/** Gives every column its name from the file again, dropping renames. */
	void generate() {
		readColumns(false);
		markDirty();
	}

	private void readColumns(boolean keepNames) {
		Path file = selectedFile();
		if (file == null) {
			columns = new RowModel(List.of(), List.of());
			columnViewer.setInput(new Object[0]);
			preview.setText("");
			return;
		}
		try {
			List<CSVRecord> records = records(file);
			int width = records.stream().mapToInt(CSVRecord::size).max().orElse(0);
			List<String> labels = new ArrayList<>();
			List<ColumnValue> values = new ArrayList<>();
			for (int i = 0; i < width; i++) {
				String fromFile = options.enabled && !records.isEmpty() && i < records.get(0).size() ? records.get(0).get(i) : "field" + (i + 1);
				String name = keepNames && i < columns.size() ? columns.row(i).getValue().name : fromFile;
				labels.add(fromFile);
				values.add(new ColumnValue(name));
			}
			RowModel model = new RowModel(labels, values);
			int first = options.enabled ? 1 : 0;
			for (int i = 0; i < width; i++) {
				boolean wasDisabled = keepNames && i < columns.size() && !columns.row(i).isEnabled();
				model.row(i).setEnabled(!wasDisabled);
				model.row(i).setDescription(records.size() > first && i < records.get(first).size() ? records.get(first).get(i) : "");
			}
			columns = model;
			List<RowRef> rows = new ArrayList<>();
			for (int i = 0; i < model.size(); i++) {
				rows.add(model.row(i));
			}
			columnViewer.setInput(rows);
			preview.setText(records.stream().skip(first).limit(PREVIEW_SIZE)
					.map(r -> String.join(" | ", r.toList())).collect(Collectors.joining("\n")));
		} catch (IOException | RuntimeException e) {
			Logger.warn(e, "Reading {} failed", file);
			columnViewer.setInput(new Object[0]);
			preview.setText("Error: " + e.getMessage());
		}
	}

	/** The records of the file, read once per delimiter. */
	private List<CSVRecord> records(Path file) throws IOException {
		if (csvOptions.cache == null) {
			csvOptions.cache = parse(file, csvOptions.delimiter);
		}
		return csvOptions.cache;
	}

	private static List<CSVRecord> parse(Path file, char delimiter) throws IOException {
		CSVFormat format = CSVFormat.DEFAULT.builder().setDelimiter(delimiter).build();
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8); CSVParser parser = format.parse(reader)) {
			return parser.getRecords();
		}
	}

	/** Asks the selected column's field name; no name leaves the column out of the import. */
	void openSelected() {
		RowRef row = (RowRef) ((IStructuredSelection) columnViewer.getSelection()).getFirstElement();
		if (row == null) return;
		InputDialog dialog = new InputDialog(getShell(), "Field name",
				"Import the column '" + row.getLabel() + "' as the field (leave empty to skip the column):",
				row.isEnabled() ? row.getValue().name : "", null);
		if (dialog.open() == Window.OK) {
			String name = dialog.getValue().trim();
			row.setEnabled(!name.isEmpty());
			if (!name.isEmpty()) row.setValue(new ColumnValue(name));
			columnViewer.refresh();
			markDirty();
		}
	}

	/** Opens the selected file in the program the system uses for it. */
	void openSelectedItem() {
		Path file = selectedFile();
		if (file != null) Program.launch(file.toString());
	}

	/** Imports the selected files. */
	void runSelected() {
		List<Path> selected = new ArrayList<>();
		for (int index : fileList.getSelectionIndices()) {
			selected.add(files.get(index));
		}
		startImport(selected);
	}

	/** Imports every file after asking. */
	void confirm() {
		if (files.isEmpty()) {
			Dialogs.showError(getShell(), "CSV Import", "Add the CSV files to import first.");
			return;
		}
		if (Dialogs.confirm(getShell(), "CSV Import", "Import " + files.size() + (files.size() == 1 ? " file" : " files")
				+ " into " + databaseName + (collectionName == null ? "" : "." + collectionName) + "?")) {
			startImport(new ArrayList<>(files));
		}
	}

	private void startImport(List<Path> toImport) {
		if (toImport.isEmpty()) return;
		if (connection == null || databaseName == null) {
			Dialogs.showError(getShell(), "CSV Import", "There is no target database for this import.");
			return;
		}
		List<String> names = new ArrayList<>();
		List<Boolean> enabled = new ArrayList<>();
		for (int i = 0; i < columns.size(); i++) {
			names.add(columns.row(i).getValue().name);
			enabled.add(columns.row(i).isEnabled());
		}
		char delimiter = csvOptions.delimiter;
		boolean header = options.enabled;
		DuplicateMode mode = insertionMode;
		Thread worker = new Thread(() -> {
			StringBuilder report = new StringBuilder();
			boolean failed = false;
			for (Path file : toImport) {
				try {
					// without a target collection each file goes into the collection named after it
					MongoCollection<Document> collection = connection.getDatabase(databaseName).getCollection(
							collectionName != null ? collectionName : file.getFileName().toString().replaceFirst("\\.[^.]*$", ""));
					int written = importFile(collection, file, delimiter, header, names, enabled, mode);
					report.append(file.getFileName()).append(": ").append(written).append(" documents imported into ")
							.append(collection.getNamespace()).append('\n');
				} catch (Exception e) {
					Logger.warn(e, "CSV import of {} failed", file);
					failed = true;
					report.append(file.getFileName()).append(": failed - ").append(e.getMessage()).append('\n');
				}
			}
			boolean error = failed;
			WidgetUtils.asyncExec(() -> {
				if (isDisposed()) return;
				if (error) {
					Dialogs.showError(getShell(), "CSV Import", report.toString());
				} else {
					Dialogs.showInfo(getShell(), "CSV Import", report.toString());
				}
			});
		}, "ExportDialog::import");
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Writes the records of one file as documents; columns beyond the named ones take the file's
	 * header name or "fieldN", and disabled columns are left out.
	 */
	private static int importFile(MongoCollection<Document> collection, Path file, char delimiter, boolean header,
			List<String> names, List<Boolean> enabled, DuplicateMode mode) throws IOException {
		List<CSVRecord> records = parse(file, delimiter);
		int written = 0;
		for (int r = header ? 1 : 0; r < records.size(); r++) {
			CSVRecord record = records.get(r);
			Document document = new Document();
			for (int i = 0; i < record.size(); i++) {
				if (i < enabled.size() && !enabled.get(i)) continue;
				String name = i < names.size() ? names.get(i) : header && i < records.get(0).size() ? records.get(0).get(i) : "field" + (i + 1);
				document.append(name, value(record.get(i)));
			}
			written += write(collection, document, mode);
		}
		return written;
	}

	/** A number or boolean where the text is one, else the text. */
	private static Object value(String text) {
		if (text.equals("true") || text.equals("false")) return Boolean.valueOf(text);
		try {
			return Long.valueOf(text);
		} catch (NumberFormatException e) {
			// not a whole number
		}
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			return text;
		}
	}

	private static int write(MongoCollection<Document> collection, Document document, DuplicateMode mode) {
		if (mode == DuplicateMode.INSERT_WITH_NEW_ID) {
			// a new _id only where the target holds the document's _id already
			if (collection.countDocuments(Filters.eq("_id", document.get("_id"))) > 0) document.remove("_id");
			collection.insertOne(document);
			return 1;
		}
		if (mode == DuplicateMode.OVERWRITE_EXISTING && document.containsKey("_id")) {
			collection.replaceOne(Filters.eq("_id", document.get("_id")), document, new ReplaceOptions().upsert(true));
			return 1;
		}
		try {
			collection.insertOne(document);
			return 1;
		} catch (MongoWriteException e) {
			if (mode != DuplicateMode.SKIP || e.getError().getCategory() != ErrorCategory.DUPLICATE_KEY) throw e;
			return 0;
		}
	}
}
