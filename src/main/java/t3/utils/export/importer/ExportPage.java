package t3.utils.export.importer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import eldanex.gui.ConnectionTarget;
import eldanex.gui.DragAndDropComposite;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingModel;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTaskBuilder;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TableNode;
import t3.utils.common.task.core.ExportTask;
import t3.utils.data.importexport.sink.DocumentCollector;
import t3.utils.data.importexport.sink.ProgressCallback;
import t3.utils.data.importexport.sink.Sink;
import t3.utils.export.ContentPiece;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.mongo.DocumentCodec;
import t3.utils.tree.ConnectionNode;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The collection import tab: copies the documents of a source collection, chosen on any
 * connection, into the collection the tab was opened on, with a preview of the source's first
 * documents and a choice of what happens to documents whose _id the target holds already.
 */
public class ExportPage extends Composite {

	/** Documents shown in the preview of the source. */
	private static final int PREVIEW_SIZE = 20;

	final ComboField tabItem;
	Connection2 sourceConnection;
	String sourceDatabase;
	String sourceCollection;
	Connection2 targetConnection;
	final String targetDatabase;
	String targetCollection;
	/** Opened on a database: the target collection takes the name of the chosen source collection. */
	private final boolean namedAfterSource;
	/** The columns that the preview found, for masking the copied fields. */
	final DataMaskingModel maskingModel = new DataMaskingModel();
	final ImportPage.Preview preview;
	private final ContentPiece sourceInfo = new SourceSelectionInfo(this);
	private final ContentPiece targetInfo = new TargetSelectionInfo(this);
	private final DragAndDropComposite sourceSelector;
	private DragAndDropComposite targetSelector;
	private final Combo databaseCombo;
	private final org.eclipse.swt.widgets.List collectionList;
	private final Combo modeCombo;
	private ExportTask previewTask;

	ExportPage(Composite parent, ComboField tabItem, Connection2 targetConnection, String targetDatabase, String targetCollection) {
		super(parent, SWT.NONE);
		this.tabItem = tabItem;
		this.targetConnection = targetConnection;
		this.targetDatabase = targetDatabase;
		this.targetCollection = targetCollection;
		this.namedAfterSource = targetCollection == null;
		setLayout(new GridLayout(1, false));

		sourceSelector = buildSelector(ImportSide.SOURCE, ConnectionTarget.SELECT_SOURCE, sourceInfo, () -> sourceConnection, this::onSourceConnectionChanged);
		Composite sourceRow = new Composite(this, SWT.NONE);
		sourceRow.setLayout(new GridLayout(2, false));
		sourceRow.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		new Label(sourceRow, SWT.NONE).setText("Database:");
		databaseCombo = new Combo(sourceRow, SWT.READ_ONLY);
		databaseCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		databaseCombo.addListener(SWT.Selection, e -> onSourceDatabaseChanged());
		targetSelector = buildSelector(ImportSide.TARGET, targetConnection == null ? ConnectionTarget.SELECT_TARGET : ConnectionTarget.CHANGE_TARGET,
				targetInfo, () -> this.targetConnection, connection -> {
					this.targetConnection = connection;
					targetSelector.setConnectionTarget(ConnectionTarget.CHANGE_TARGET);
					targetSelector.setContentPiece(targetInfo);
				});

		Composite modeRow = new Composite(this, SWT.NONE);
		modeRow.setLayout(new GridLayout(3, false));
		new Label(modeRow, SWT.NONE).setText("When a document's _id exists in the target:");
		modeCombo = new Combo(modeRow, SWT.READ_ONLY);
		modeCombo.setItems("Overwrite the existing document", "Insert it with a new _id", "Stop the import");
		modeCombo.select(0);
		Button run = new Button(modeRow, SWT.PUSH);
		run.setText("Start import");
		run.addListener(SWT.Selection, e -> confirm());

		SashForm sash = new SashForm(this, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		collectionList = new org.eclipse.swt.widgets.List(sash, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		collectionList.addListener(SWT.Selection, e -> openSelected());
		collectionList.addMouseListener(new DoubleClickListener(this));
		preview = new ImportPage.Preview(sash);
		preview.getChildren()[0].addMouseListener(new TabHostDoubleClickListener(this));
		sash.setWeights(new int[] { 1, 3 });
		addDisposeListener(e -> stopPreview());
	}

	public static ExportPage create(FocusableControl control, ComboField item, Connection2 connection, String databaseName,
			String collectionName) {
		return new ExportPage(control, item, connection, databaseName, collectionName);
	}

	/**
	 * Builds the selector of one side as the restore tab builds its target's: a connection chosen
	 * through it, or one dropped on it, goes to onConnection, and the selector shows the side's content.
	 */
	private DragAndDropComposite buildSelector(ImportSide side, ConnectionTarget mode, ContentPiece content, Supplier<Connection2> current,
			Consumer<Connection2> onConnection) {
		Label label = new Label(this, SWT.NONE);
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		label.setText(side.string + " connection");
		DragAndDropComposite selector = new DragAndDropComposite(this, mode,
				() -> new StyledString(current.get() != null ? current.get().getConnectionInfo().getDisplayString() : "Select " + mode.getApplicableComponent() + " connection"),
				() -> {
					Connection2 connection = TabOpener.getCurrent().getMongoService().openNewConnection(false);
					if (connection != null) {
						onConnection.accept(connection);
					}
				},
				dropped -> {
					List nodes = (List) dropped;
					if (nodes.size() != 1) return;
					if (nodes.get(0) instanceof ConnectionNode) {
						onConnection.accept(((ConnectionNode) nodes.get(0)).getConnection());
					} else {
						Dialogs.showError(getShell(), "Invalid Import " + side.string, "Selected " + mode.getApplicableComponent() + " must be a connection node");
					}
				});
		WidgetUtils.runLater(selector, () -> selector.setContentPiece(content));
		return selector;
	}

	/** The import as a whole, named as its tab. */
	ContentPiece getNode() {
		String name = tabItem == null || tabItem.getStyledText() == null ? "Collection Import" : tabItem.getStyledText().getString();
		return new ContentPiece() {
			@Override
			public String getName() {
				return name;
			}
		};
	}

	private void onSourceConnectionChanged(Connection2 connection) {
		sourceConnection = connection;
		sourceDatabase = null;
		sourceCollection = null;
		sourceSelector.setConnectionTarget(ConnectionTarget.CHANGE_SOURCE);
		sourceSelector.setContentPiece(sourceInfo);
		databaseCombo.removeAll();
		collectionList.removeAll();
		preview.clear();
		if (connection == null) return;
		try {
			List<String> names = new ArrayList<>();
			connection.getClient().listDatabaseNames().into(names);
			names.forEach(databaseCombo::add);
		} catch (Exception e) {
			Logger.warn(e, "Listing the databases of {} failed", connection.getName());
			preview.setErrorMessage(e.getMessage());
		}
	}

	private void onSourceDatabaseChanged() {
		sourceDatabase = databaseCombo.getText();
		sourceCollection = null;
		sourceSelector.setContentPiece(sourceInfo);
		collectionList.removeAll();
		preview.clear();
		try {
			List<String> names = new ArrayList<>();
			sourceConnection.getDatabase(sourceDatabase).listCollectionNames().into(names);
			names.sort(null);
			names.forEach(collectionList::add);
		} catch (Exception e) {
			Logger.warn(e, "Listing the collections of {} failed", sourceDatabase);
			preview.setErrorMessage(e.getMessage());
		}
	}

	/** A double click on a source collection imports it. */
	void onDoubleClick() {
		if (collectionList.getSelectionCount() > 0) confirm();
	}

	/** Shows the first documents of the selected source collection in the preview. */
	void openSelected() {
		stopPreview();
		if (collectionList.getSelectionCount() == 0) {
			preview.clear();
			return;
		}
		sourceCollection = collectionList.getSelection()[0];
		sourceSelector.setContentPiece(sourceInfo);
		if (namedAfterSource) {
			targetCollection = sourceCollection;
			targetSelector.setContentPiece(targetInfo);
		}
		MongoCollection<Document> collection = sourceConnection.getDatabase(sourceDatabase).getCollection(sourceCollection);
		DocumentCollector result = new DocumentCollector();
		preview.setBusy(true);
		previewTask = new ExportTask(new DataPreviewCallback(this, result)) {
			@Override
			protected void export() {
				try (MongoCursor<Document> cursor = collection.find().limit(PREVIEW_SIZE).iterator()) {
					while (cursor.hasNext() && !isStopped()) {
						result.write(DocumentCodec.fromDocument(cursor.next()), null);
					}
				}
			}
		};
		Thread thread = new Thread(previewTask, "ExportPage::preview");
		thread.setDaemon(true);
		thread.start();
	}

	private void stopPreview() {
		if (previewTask != null) previewTask.stop();
		previewTask = null;
	}

	/** Asks before the selected source is copied into the target. */
	void confirm() {
		if (sourceConnection == null || sourceDatabase == null || sourceCollection == null) {
			Dialogs.showError(getShell(), "Collection Import", "Select the source collection first.");
			return;
		}
		if (targetConnection == null || targetDatabase == null) {
			Dialogs.showError(getShell(), "Collection Import", "There is no target database for this import.");
			return;
		}
		if (Dialogs.confirm(getShell(), "Collection Import", "Import the documents of " + sourceDatabase + "." + sourceCollection
				+ " into " + targetDatabase + "." + targetName() + "?")) {
			runSelected();
		}
	}

	/** The target collection; a tab opened on a database imports into a collection of the source's name. */
	private String targetName() {
		return targetCollection != null ? targetCollection : sourceCollection;
	}

	/** Copies the selected source collection into the target on a background thread. */
	void runSelected() {
		if (sourceCollection == null || targetConnection == null) return;
		DocumentInsertionMode mode = DocumentInsertionMode.values()[modeCombo.getSelectionIndex()];
		MongoCollection<Document> source = sourceConnection.getDatabase(sourceDatabase).getCollection(sourceCollection);
		MongoCollection<Document> target = targetConnection.getDatabase(targetDatabase).getCollection(targetName());
		String description = sourceDatabase + "." + sourceCollection + " into " + targetDatabase + "." + targetName();
		Thread worker = new Thread(() -> {
			String message;
			boolean failed = false;
			int[] written = {0};
			TableNode table = maskingModel.getTable();
			Sink masked = DataMaskingTaskBuilder.create(new Sink() {
				@Override
				public void open() {
				}

				@Override
				public void write(Collection2 document, ProgressCallback callback) {
					written[0] += ExportPage.write(target, DocumentCodec.toDocument(document), mode);
				}

				@Override
				public void close() {
				}
			}, table == null ? List.of() : table.getRules(), null).build().toSink();
			try (MongoCursor<Document> cursor = source.find().iterator()) {
				masked.open();
				while (cursor.hasNext()) {
					masked.write(DocumentCodec.fromDocument(cursor.next()), null);
				}
				masked.close();
				message = written[0] + " documents imported from " + description;
			} catch (MongoWriteException e) {
				Logger.warn(e, "Collection import of {} stopped", description);
				failed = true;
				message = "The import stopped after " + written[0] + " documents: " + e.getMessage();
			} catch (Exception e) {
				Logger.warn(e, "Collection import of {} failed", description);
				failed = true;
				message = "The import failed after " + written[0] + " documents: " + e.getMessage();
			}
			final String text = message;
			final boolean error = failed;
			WidgetUtils.asyncExec(() -> {
				if (isDisposed()) return;
				if (error) {
					Dialogs.showError(getShell(), "Collection Import", text);
				} else {
					Dialogs.showInfo(getShell(), "Collection Import", text);
				}
			});
		}, "ExportPage::import");
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Writes one document as the mode says; ABORT lets the duplicate-key error of an _id that the
	 * target holds stop the import.
	 */
	private static int write(MongoCollection<Document> target, Document document, DocumentInsertionMode mode) {
		if (mode == DocumentInsertionMode.OVERWRITE_EXISTING && document.containsKey("_id")) {
			target.replaceOne(Filters.eq("_id", document.get("_id")), document, new ReplaceOptions().upsert(true));
		} else if (mode == DocumentInsertionMode.INSERT_WITH_NEW_ID_ON_CLASH && document.containsKey("_id")
				&& target.countDocuments(Filters.eq("_id", document.get("_id"))) > 0) {
			document.remove("_id");
			target.insertOne(document);
		} else {
			target.insertOne(document);
		}
		return 1;
	}
}
