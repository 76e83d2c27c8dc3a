package t3.utils.export.importer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.BsonArray;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.json.JsonParseException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoWriteException;
import com.mongodb.ErrorCategory;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import app.utils.connman.Connection2;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingModel;
import t3.utils.common.task.core.ExportTask;
import t3.utils.config.ArgumentMap;
import t3.utils.data.importexport.sink.DocumentCollector;
import t3.utils.export.DuplicateMode;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.tabs.ViewTab;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The JSON import tab: a table of JSON files, each with the database and collection it is
 * imported into and what happens to documents whose _id exists already, and a preview of the
 * selected file's first documents. The import writes through the target connection's driver.
 */
public class ImportPage extends Composite implements ViewTab
{
	/** Documents shown in the preview of a file. */
	private static final int PREVIEW_SIZE = 20;

	/**
	 * Shows the first documents of the selected file, a busy note while they are read, or the
	 * error that reading them gave.
	 */
	static class Preview extends Composite
	{
		private final Text text;

		Preview(Composite parent)
		{
			super(parent, SWT.NONE);
			setLayout(new FillLayout());
			text = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		}

		void setBusy(boolean busy)
		{
			if (busy)
			{
				text.setText("Loading preview ...");
			}
		}

		void setRows(List rows)
		{
			text.setText((String)rows.stream().map(String::valueOf).collect(Collectors.joining("\n")));
		}

		void clear()
		{
			text.setText("");
		}

		void setErrorMessage(String message)
		{
			text.setText("Error: " + message);
		}
	}

	final Connection2 connection;
	final String databaseName;
	final String targetCollection;
	final ComboField tabItem;
	final List<ImportEntry> entries = new ArrayList<>();
	final JsonImportTable table;
	final Preview preview;
	final Button checkbox;
	/** Whether every file is parsed in full before any document is written. */
	boolean checkedState = true;
	boolean dirty;

	ImportPage(Composite parent, ComboField tabItem, Connection2 connection, String databaseName,
			String collectionName)
	{
		super(parent, SWT.NONE);
		this.tabItem = tabItem;
		this.connection = connection;
		this.databaseName = databaseName;
		this.targetCollection = collectionName;
		setLayout(GridLayoutBuilder.create().build());

		Label target = new Label(this, SWT.NONE);
		target.setText("Target: " + (connection == null ? "no connection" : connection.getName())
				+ (databaseName == null ? "" : " > " + databaseName)
				+ (collectionName == null ? "" : " > " + collectionName));

		ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
		ToolItem add = new ToolItem(toolBar, SWT.PUSH);
		add.setText("Add JSON files...");
		add.addListener(SWT.Selection, e -> addFiles());
		ToolItem remove = new ToolItem(toolBar, SWT.PUSH);
		remove.setText("Remove");
		remove.addListener(SWT.Selection, e -> removeSelected());
		ToolItem run = new ToolItem(toolBar, SWT.PUSH);
		run.setText("Start import");
		run.addSelectionListener(new ExecuteSelectionListener(this));

		checkbox = new Button(this, SWT.CHECK);
		checkbox.setText("Validate each file in full before writing any of its documents");
		checkbox.setSelection(checkedState);
		checkbox.addSelectionListener(new PageCheckboxListener(this));

		SashForm sash = new SashForm(this, SWT.VERTICAL);
		sash.setLayoutData(GridDataBuilder.create().fill(true, true).build());
		table = new JsonImportTable(sash, entries, this::markDirty, this::removeSelected);
		table.addSelectionListener(event -> onSelectionChanged());
		table.t.addFocusListener(new ImportPageFocusHandler(this));
		preview = new Preview(sash);
		sash.setWeights(new int[] { 3, 2 });
	}

	/** Reopens a saved JSON import tab from the arguments its tab type is opened with. */
	ImportPage(JsonImportTabFactory type, ArgumentMap arguments)
	{
		this((Composite)arguments.get("parent"), (ComboField)arguments.get("tabItem"),
				(Connection2)arguments.get("connection"), (String)arguments.get("database"),
				(String)arguments.get("collection"));
	}

	public static ImportPage create(FocusableControl control, ComboField item, Connection2 connection,
			String databaseName, String collectionName)
	{
		return new ImportPage(control, item, connection, databaseName, collectionName);
	}

	void markDirty()
	{
		dirty = true;
		table.refresh();
	}

	private void addFiles()
	{
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
		dialog.setFilterExtensions(new String[] { "*.json", "*.*" });
		if (dialog.open() == null)
		{
			return;
		}
		for (String name : dialog.getFileNames())
		{
			Path path = Paths.get(dialog.getFilterPath(), name);
			String collection = targetCollection != null ? targetCollection
					: name.replaceFirst("\\.json$", "");
			entries.add(new ImportEntry(new ImportEntry.Source(path), databaseName, collection,
					new DataMaskingModel()));
		}
		markDirty();
	}

	private void removeSelected()
	{
		List<ImportEntry> selected = selectedEntries();
		if (!selected.isEmpty())
		{
			entries.removeAll(selected);
			markDirty();
			preview.clear();
		}
	}

	private List<ImportEntry> selectedEntries()
	{
		List<ImportEntry> selected = new ArrayList<>();
		for (Object index : table.getSelectedIndices())
		{
			selected.add(entries.get((Integer)index));
		}
		return selected;
	}

	/** Opens the selected file in the program the system uses for JSON files. */
	void openSelected()
	{
		selectedEntries().forEach(entry -> Program.launch(entry.getSource().getPath().toString()));
	}

	/** Shows the first documents of the selected file in the preview. */
	void onSelectionChanged()
	{
		List<ImportEntry> selected = selectedEntries();
		if (selected.isEmpty())
		{
			preview.clear();
			return;
		}
		final Integer index = (Integer)table.getSelectedIndices().get(0);
		final Path path = selected.get(0).getSource().getPath();
		DocumentCollector result = new DocumentCollector();
		preview.setBusy(true);
		Thread reader = new Thread(new ExportTask(new JsonPreviewCallback(this, result, selected.get(0), index)) {
			@Override
			protected void export() throws Exception
			{
				for (Document document : readDocuments(path, PREVIEW_SIZE))
				{
					result.write(t3.utils.mongo.DocumentCodec.fromDocument(document), null);
				}
			}
		}, "ImportPage::preview");
		reader.setDaemon(true);
		reader.start();
	}

	/** Imports the selected files, or every file when none is selected. */
	void runSelected()
	{
		List<ImportEntry> toImport = selectedEntries().isEmpty() ? new ArrayList<>(entries) : selectedEntries();
		if (toImport.isEmpty())
		{
			Dialogs.showError(getShell(), "JSON Import", "Add the JSON files to import first.");
			return;
		}
		if (connection == null)
		{
			Dialogs.showError(getShell(), "JSON Import", "There is no target connection for this import.");
			return;
		}
		final boolean validateFirst = checkedState;
		Thread worker = new Thread(() -> {
			StringBuilder report = new StringBuilder();
			Exception failure = null;
			for (ImportEntry entry : toImport)
			{
				try
				{
					int written = importEntry(entry, validateFirst);
					report.append(entry.getSource().getDisplayName()).append(": ").append(written)
							.append(" documents imported into ").append(entry.getDatabaseName()).append('.')
							.append(entry.getTargetCollection()).append('\n');
				}
				catch (Exception e)
				{
					Logger.warn(e, "JSON import of {} failed", entry.getSource().getPath());
					failure = e;
					report.append(entry.getSource().getDisplayName()).append(": failed - ")
							.append(e.getMessage()).append('\n');
				}
			}
			final boolean failed = failure != null;
			WidgetUtils.asyncExec(() -> {
				if (isDisposed())
				{
					return;
				}
				if (failed)
				{
					Dialogs.showError(getShell(), "JSON Import", report.toString());
				}
				else
				{
					Dialogs.showInfo(getShell(), "JSON Import", report.toString());
				}
			});
		}, "ImportPage::import");
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Writes the documents of one file into its target collection as its duplicate mode says;
	 * returns how many were written. ABORT stops at the first document whose _id exists.
	 */
	private int importEntry(ImportEntry entry, boolean validateFirst) throws IOException
	{
		MongoCollection<Document> collection = connection.getDatabase(entry.getDatabaseName())
				.getCollection(entry.getTargetCollection());
		DuplicateMode mode = entry.getDuplicateMode();
		// With validation the whole file is parsed before anything is written, so a bad file
		// writes nothing; without it the documents before the bad one are written.
		List<Document> documents = validateFirst ? readDocuments(entry.getSource().getPath(), -1) : null;
		int written = 0;
		for (Document document : documents != null ? documents : readDocuments(entry.getSource().getPath(), -1))
		{
			if (mode == DuplicateMode.INSERT_WITH_NEW_ID)
			{
				// a new _id only where the target holds the document's _id already
				if (collection.countDocuments(Filters.eq("_id", document.get("_id"))) > 0)
				{
					document.remove("_id");
				}
				collection.insertOne(document);
				written++;
			}
			else if (mode == DuplicateMode.OVERWRITE_EXISTING && document.containsKey("_id"))
			{
				collection.replaceOne(Filters.eq("_id", document.get("_id")), document,
						new ReplaceOptions().upsert(true));
				written++;
			}
			else
			{
				try
				{
					collection.insertOne(document);
					written++;
				}
				catch (MongoWriteException e)
				{
					if (mode != DuplicateMode.SKIP
							|| e.getError().getCategory() != ErrorCategory.DUPLICATE_KEY)
					{
						throw e;
					}
				}
			}
		}
		return written;
	}

	/**
	 * Reads the documents of a JSON file: an array of documents, or one document per line as
	 * mongoexport writes them, or a single document. A limit below 0 reads all.
	 */
	private static List<Document> readDocuments(Path path, int limit) throws IOException
	{
		String content = new String(Files.readAllBytes(path), StandardCharsets.UTF_8).trim();
		List<Document> documents = new ArrayList<>();
		if (content.startsWith("["))
		{
			for (BsonValue value : BsonArray.parse(content))
			{
				if (limit >= 0 && documents.size() >= limit)
				{
					break;
				}
				documents.add(new DocumentCodec().decode(value.asDocument().asBsonReader(), DecoderContext.builder().build()));
			}
			return documents;
		}
		try
		{
			for (String line : content.split("\\R"))
			{
				if (limit >= 0 && documents.size() >= limit)
				{
					break;
				}
				if (!line.isBlank())
				{
					documents.add(Document.parse(line));
				}
			}
		}
		catch (JsonParseException e)
		{
			// A single document spread over several lines.
			if (!documents.isEmpty())
			{
				throw e;
			}
			documents.add(Document.parse(content));
		}
		return documents;
	}
}
