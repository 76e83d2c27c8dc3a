package t3.utils.export.editor;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.export.DocumentInsertionMode;
import t3.utils.export.unit.CollectionExportDescriptor;

/**
 * Options panel of a copy to another collection: what the copy does with a document whose _id
 * the target collection already holds.
 */
public class CollectionOptionsPanel extends AbstractExportPanel {

	private final CollectionExportDescriptor unit;
	private Button[] modeButtons;

	public CollectionOptionsPanel(Composite parent, CollectionExportDescriptor unit, Runnable onChange, Runnable onAction,
			Function connectionResolver, Supplier queryProvider, Supplier sourceProvider, Consumer previewResultReceiver) {
		this.unit = unit;
		super(parent, unit, onChange, onAction, connectionResolver, queryProvider, sourceProvider, previewResultReceiver);
	}

	@Override
	protected void createOptions(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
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
		DocumentInsertionMode[] modes = DocumentInsertionMode.values();
		for (int i = 0; i < modes.length; i++) {
			modeButtons[i].setSelection(unit.getDocumentInsertionMode() == modes[i]);
		}
	}
}
