package t3.utils.export.editor;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.export.unit.SqlExportDescriptor;

/**
 * Options panel of an SQL export: shows the table that the INSERT statements write into, named
 * after the source collection, and the kind of source that the statements are written for.
 */
public class SqlOptionsPanel extends AbstractExportPanel {

	private final SqlExportDescriptor unit;
	private Label tableLabel;
	private Label sourceKindLabel;

	public SqlOptionsPanel(Composite parent, SqlExportDescriptor unit, Runnable onChange, Runnable onAction,
			Function connectionResolver, Supplier queryProvider, Supplier sourceProvider, Consumer previewResultReceiver) {
		this.unit = unit;
		super(parent, unit, onChange, onAction, connectionResolver, queryProvider, sourceProvider, previewResultReceiver);
	}

	@Override
	protected void createOptions(Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		new Label(parent, SWT.NONE).setText("Table:");
		tableLabel = new Label(parent, SWT.NONE);
		tableLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(parent, SWT.NONE).setText("Source:");
		sourceKindLabel = new Label(parent, SWT.NONE);
		sourceKindLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Label note = new Label(parent, SWT.WRAP);
		note.setText("One INSERT statement is written per document; embedded documents and arrays are written as JSON text.");
		GridData noteData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		noteData.widthHint = 300;
		note.setLayoutData(noteData);
	}

	@Override
	protected void refreshControls() {
		tableLabel.setText(unit.getSource() == null || unit.getSource().getCollectionName() == null ? "" : unit.getSource().getCollectionName());
		String typeKey = unit.getSqlOptions() == null ? null : unit.getSqlOptions().typeKey;
		sourceKindLabel.setText(typeKey == null ? "" : typeKey);
		tableLabel.getParent().layout(true);
	}
}
