package t3.utils.export.editor;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.connman.Connection2;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.export.importer.CollectionSelectionDialog;
import t3.utils.export.model.CollectionSelection;
import t3.utils.export.model.ExportSource;
import t3.utils.export.unit.CollectionExportDescriptor;

/**
 * Options panel of a copy to another collection: the target collection, and what the copy does
 * with a document whose _id the target collection already holds.
 */
public class CollectionOptionsPanel extends AbstractExportPanel {

	private final CollectionExportDescriptor unit;
	private Button[] modeButtons;
	private Label targetLabel;

	public CollectionOptionsPanel(Composite parent, CollectionExportDescriptor unit, Runnable onChange, Runnable onAction,
			Function connectionResolver, Supplier queryProvider, Supplier sourceProvider, Consumer previewResultReceiver) {
		this.unit = unit;
		super(parent, unit, onChange, onAction, connectionResolver, queryProvider, sourceProvider, previewResultReceiver);
	}

	@Override
	protected void createOptions(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		Composite targetRow = new Composite(parent, SWT.NONE);
		targetRow.setLayout(new GridLayout(3, false));
		new Label(targetRow, SWT.NONE).setText("Target collection:");
		targetLabel = new Label(targetRow, SWT.NONE);
		Button choose = new Button(targetRow, SWT.PUSH);
		choose.setText("Choose...");
		choose.addListener(SWT.Selection, e -> chooseTarget());
		new Label(parent, SWT.NONE).setText("When a document's _id exists in the target collection:");
		DocumentInsertionMode[] modes = DocumentInsertionMode.values();
		modeButtons = new Button[modes.length];
		for (int i = 0; i < modes.length; i++) {
			DocumentInsertionMode mode = modes[i];
			Button button = new Button(parent, SWT.RADIO);
			button.setText(describe(mode));
			button.addListener(SWT.Selection, e -> {
				if (button.getSelection() && unit.getDocumentInsertionMode() != mode) {
					unit.setDocumentInsertionMode(mode);
					onChange.run();
				}
			});
			modeButtons[i] = button;
		}
	}

	/** Lets the user pick the collection that the copy writes into, in the source's connection or another. */
	private void chooseTarget() {
		Connection2 connection = unit.getSource() == null ? null : connectionResolver.apply(unit.getSource().getConnectionId());
		CollectionSelectionDialog dialog = new CollectionSelectionDialog(getShell(), connection);
		if (dialog.open() == Window.OK && dialog.getCollectionName() != null) {
			unit.setTarget(new ExportSource(new CollectionSelection(dialog.getConnection().getId(), dialog.getDatabaseName(), dialog.getCollectionName())));
			refreshControls();
			onChange.run();
		}
	}

	private static String describe(DocumentInsertionMode mode) {
		switch (mode) {
		case OVERWRITE_EXISTING:
			return "Overwrite the existing document";
		case INSERT_WITH_NEW_ID_ON_CLASH:
			return "Insert the document with a new _id";
		default:
			return "Abort the copy";
		}
	}

	@Override
	protected void refreshControls() {
		targetLabel.setText(unit.getTarget() == null ? "" : unit.getTarget().describe());
		targetLabel.getParent().layout(true);
		DocumentInsertionMode[] modes = DocumentInsertionMode.values();
		for (int i = 0; i < modes.length; i++) {
			modeButtons[i].setSelection(unit.getDocumentInsertionMode() == modes[i]);
		}
	}
}
