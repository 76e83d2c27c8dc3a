package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import com.mongodb.client.MongoCursor;
import com.thoughtworks.xstream.XStream;

import app.utils.AppInfo;
import app.utils.CollectionEntry;
import app.utils.EditionFeature;
import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import eldanex.gui.ConnectionTarget;
import eldanex.gui.DragAndDropComposite;
import t3.config.AppFlags;
import t3.utils.connman.provider.FixedConnectionProvider;
import t3.utils.data.importexport.sink.Sink;
import t3.utils.export.ContentPiece;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.importexport.sink.ConnectionSink;
import t3.utils.mongo.DocumentCodec;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.ItemHandler;

/**
 * The data masking tab: the units (collections of one source connection) whose documents are
 * copied to the target connection with the masking rules of their fields applied.
 */
public class DataMaskingTab extends ItemHandler {

	/** The number of documents read to find the fields of a collection. */
	private static final int SAMPLE_SIZE = 100;

	final DataMaskingUnit maskingUnits = new DataMaskingUnit(UUID.randomUUID());

	private Connection2 sourceConnection;
	private Connection2 targetConnection;

	CheckboxTableViewer unitsViewer;
	ContentPiece sourceContent;
	ContentPiece targetContent;
	DragAndDropComposite sourceComposite;
	DragAndDropComposite targetComposite;

	Button editButton;
	Button removeButton;
	private final Button runButton;

	protected DataMaskingTab(Composite parent, Connection2 connection, List namespaces) {
		super(parent, SWT.NONE);
		sourceConnection = connection;
		targetConnection = connection;
		if (connection != null) {
			maskingUnits.setConnectionId(connection.getId());
		}
		for (Object o : namespaces == null ? List.of() : namespaces) {
			Pair ns = (Pair) o;
			maskingUnits.getUnits().add(DataMaskingModel.create(maskingUnits, (String) ns.getFirst(), (String) ns.getSecond()));
		}

		setLayout(GridLayoutBuilder.create().build());
		Composite toolbar = new Composite(this, SWT.NONE);
		toolbar.setLayout(GridLayoutBuilder.create().numColumns(4).build());
		toolbar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		editButton = button(toolbar, "Edit Masking...", this::editSelected);
		removeButton = button(toolbar, "Remove", this::removeSelected);
		runButton = button(toolbar, "Run", this::run);
		editButton.setEnabled(false);
		removeButton.setEnabled(false);

		DataMaskingUnitsPanel panel = new DataMaskingUnitsPanel(this, this);
		panel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		updateState();
	}

	public static DataMaskingTab create(FocusableControl parent, ComboField item, Connection2 connection, List namespaces) {
		return new DataMaskingTab(parent, connection, namespaces);
	}

	private static Button button(Composite parent, String text, Runnable action) {
		Button b = new Button(parent, SWT.PUSH);
		b.setText(text);
		b.addListener(SWT.Selection, e -> action.run());
		return b;
	}

	/** Lets saved masking units be read back under short names; rule images are not saved. */
	public static void registerConverters(XStream xs) {
		xs.alias("dataMaskingUnit", DataMaskingUnit.class);
		xs.alias("dataMaskingModel", DataMaskingModel.class);
		xs.omitField(MaskingRuleItem.class, "image");
		xs.allowTypes(new Class[] { DataMaskingUnit.class, DataMaskingModel.class, TableNode.class,
				ColumnGroupNode.class, MaskingRuleItem.class, MaskingType.class });
	}

	public Connection2 getSourceConnection() {
		return sourceConnection;
	}

	public void setSourceConnection(Connection2 connection) {
		sourceConnection = connection;
		maskingUnits.setConnectionId(connection == null ? null : connection.getId());
		refreshConnection(sourceComposite, sourceContent, connection == null ? ConnectionTarget.SELECT_SOURCE : ConnectionTarget.CHANGE_SOURCE);
	}

	public Connection2 getTargetConnection() {
		return targetConnection;
	}

	public UUID getTargetConnectionId() {
		return targetConnection == null ? null : targetConnection.getId();
	}

	public void setTargetConnection(Connection2 connection) {
		targetConnection = connection;
		refreshConnection(targetComposite, targetContent, connection == null ? ConnectionTarget.SELECT_TARGET : ConnectionTarget.CHANGE_TARGET);
	}

	private void refreshConnection(DragAndDropComposite composite, ContentPiece content, ConnectionTarget target) {
		if (composite != null && !composite.isDisposed()) {
			composite.setConnectionTarget(target);
			composite.setContentPiece(content);
		}
		updateState();
	}

	/** The selected units, in table order. */
	public List<DataMaskingModel> getSelectedUnits() {
		List<DataMaskingModel> selected = new ArrayList<>();
		if (unitsViewer != null) {
			for (Object o : unitsViewer.getStructuredSelection().toList()) {
				if (o instanceof DataMaskingModel m) {
					selected.add(m);
				}
			}
		}
		return selected;
	}

	/** Inserts the units at the index of the unit list and shows them selected. */
	public void addUnits(List<DataMaskingModel> units, int index) {
		if (units.isEmpty()) {
			return;
		}
		maskingUnits.getUnits().addAll(Math.min(Math.max(index, 0), maskingUnits.getUnits().size()), units);
		unitsViewer.refresh();
		unitsViewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(units));
		markChanged();
		updateState();
	}

	void removeSelected() {
		List<DataMaskingModel> selected = getSelectedUnits();
		if (selected.isEmpty()) {
			return;
		}
		maskingUnits.getUnits().removeAll(selected);
		unitsViewer.refresh();
		markChanged();
		updateState();
	}

	/** Enables the actions that the units and connections allow. */
	public void updateState() {
		if (runButton == null || runButton.isDisposed()) {
			return;
		}
		boolean anyEnabled = maskingUnits.getUnits().stream().anyMatch(DataMaskingModel::isEnabled);
		runButton.setEnabled(anyEnabled && sourceConnection != null && targetConnection != null);
		boolean selected = !getSelectedUnits().isEmpty();
		editButton.setEnabled(selected);
		removeButton.setEnabled(selected);
	}

	/** Opens the masking rules of the first selected unit, reading its fields from the source first. */
	public void editSelected() {
		List<DataMaskingModel> selected = getSelectedUnits();
		if (selected.isEmpty()) {
			return;
		}
		DataMaskingModel model = selected.get(0);
		if (model.getTable() == null) {
			if (sourceConnection == null) {
				Dialogs.showInfo(getShell(), "Data Masking", "Select a source connection first.");
				return;
			}
			try {
				model.setTable(new TableNode(CollectionEntry.createColumns(model.getCollection(),
						sample(model.getDatabase(), model.getCollection()), true, true, true)));
			} catch (RuntimeException e) {
				Dialogs.showError(getShell(), "Data Masking", "Could not read the fields of " + model.getCollection(), e);
				return;
			}
		}
		new MaskingDialog(getShell(), model.getTable()).open();
		unitsViewer.refresh();
		markChanged();
	}

	private List<Collection2> sample(String database, String collection) {
		List<Collection2> documents = new ArrayList<>();
		for (Document d : sourceConnection.getDatabase(database).getCollection(collection).find().limit(SAMPLE_SIZE)) {
			documents.add(DocumentCodec.fromDocument(d));
		}
		return documents;
	}

	/** Copies the enabled units from the source to the target connection, masking their fields. */
	private void run() {
		if (!AppInfo.checkFeature(getShell(), EditionFeature.DATA_MASKING)) {
			return;
		}
		List<DataMaskingModel> units = maskingUnits.getUnits().stream().filter(DataMaskingModel::isEnabled).toList();
		if (units.isEmpty() || sourceConnection == null || targetConnection == null) {
			return;
		}
		if (!Dialogs.confirm(getShell(), "Data Masking", "Write the masked documents of " + units.size()
				+ (units.size() == 1 ? " collection" : " collections") + " to " + targetConnection.getInfo().getDisplayString()
				+ "? Documents with the same _id in the target are replaced.")) {
			return;
		}
		Connection2 source = sourceConnection;
		Connection2 target = targetConnection;
		new ShellSupplier(this::getShell).start((monitor, descriptions, isDatabase) -> {
			monitor.beginTask("Data Masking", descriptions.size());
			for (Object o : descriptions) {
				maskUnit((DataMaskingModel) o, source, target, monitor);
				monitor.worked(1);
			}
			monitor.done();
		}, units, false);
	}

	private static void maskUnit(DataMaskingModel model, Connection2 source, Connection2 target, IProgressMonitor monitor)
			throws InterruptedException {
		monitor.subTask(model.getDatabase() + "." + model.getCollection());
		TableNode table = model.getTable();
		List rules = table == null ? List.of() : table.getRules();
		// Trial editions mask a limited number of documents, as the imports do.
		int limit = !rules.isEmpty() && AppFlags.isMaskingLimited() ? AppFlags.MASKING_DOCUMENT_LIMIT : 0;
		Sink sink = DataMaskingTaskBuilder.create(new ConnectionSink(new FixedConnectionProvider(target), model.getDatabase(),
				model.getTargetCollection(), null, DocumentInsertionMode.OVERWRITE_EXISTING, false), rules, null).build();
		sink.open();
		try (MongoCursor<Document> cursor = source.getDatabase(model.getDatabase()).getCollection(model.getCollection())
				.find().limit(limit).iterator()) {
			while (cursor.hasNext()) {
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
				sink.write(DocumentCodec.fromDocument(cursor.next()), null);
			}
			// The writer hands its last batch on when progress is attached at the end.
			sink.attachProgress(null);
		} finally {
			sink.close();
		}
	}

	/** The masking tree of one unit, with the rules of the selected field that can be added and removed. */
	private static final class MaskingDialog extends Dialog {

		private final TableNode table;

		MaskingDialog(Shell shell, TableNode table) {
			super(shell);
			this.table = table;
			setShellStyle(getShellStyle() | SWT.RESIZE);
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Masking of " + table.getName());
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			MaskingTreeView view = new MaskingTreeView(area, SWT.NONE);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			data.widthHint = 600;
			data.heightHint = 400;
			view.setLayoutData(data);
			view.setTable(table);

			Composite row = new Composite(area, SWT.NONE);
			row.setLayout(GridLayoutBuilder.create().numColumns(3).build());
			Combo types = new Combo(row, SWT.READ_ONLY);
			for (MaskingType t : MaskingType.values()) {
				types.add(t.getDescription());
			}
			types.select(0);
			// The types offered are those that suit the selected field's kind of data.
			view.fieldViewer.addSelectionChangedListener(e -> {
				ColumnGroupNode field = selectedField(view);
				if (field != null) {
					types.setItems(MaskingTypeCatalog.forDataType(field.getDataType()).stream().map(MaskingType::getDescription).toArray(String[]::new));
					types.select(0);
				}
			});
			button(row, "Add Rule", () -> {
				ColumnGroupNode field = selectedField(view);
				if (field != null) {
					MaskingType type = MaskingTypeCatalog.forDataType(field.getDataType()).get(types.getSelectionIndex());
					field.getMaskings().add(new MaskingRuleItem(type, "Field " + field.getPath(), null));
					refresh(view, field);
				}
			});
			button(row, "Remove Rule", () -> {
				ColumnGroupNode field = selectedField(view);
				Object rule = view.ruleViewer.getStructuredSelection().getFirstElement();
				if (field != null && rule != null) {
					field.getMaskings().remove(rule);
					refresh(view, field);
				}
			});
			return area;
		}

		private static ColumnGroupNode selectedField(MaskingTreeView view) {
			Object o = ((IStructuredSelection) view.fieldViewer.getSelection()).getFirstElement();
			return o instanceof ColumnGroupNode field ? field : null;
		}

		private static void refresh(MaskingTreeView view, ColumnGroupNode field) {
			view.fieldViewer.refresh();
			view.ruleViewer.setInput(field.getMaskings());
		}
	}
}
