package t3.utils.export.editor;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import t3.mongotools.DumpOption;
import t3.utils.export.DumpOutputFormat;
import t3.utils.export.unit.MongoDumpExportDescriptor;

/**
 * Options panel of a mongodump export: a folder of BSON files or one archive, and the dump
 * options that the unit passes to the dump tool (gzip, oplog, users and roles).
 */
public class MongoDumpOptionsPanel extends AbstractExportPanel {

	/** The dump options that the user may switch; the others follow from the source and target. */
	private static final DumpOption[] SWITCHABLE = { DumpOption.GZIP, DumpOption.OPLOG, DumpOption.DUMP_DB_USERS_AND_ROLES };

	private final MongoDumpExportDescriptor unit;
	private Button folderButton;
	private Button archiveButton;
	private Button[] optionButtons;

	public MongoDumpOptionsPanel(Composite parent, MongoDumpExportDescriptor unit, Runnable onChange, Runnable onAction,
			Function connectionResolver, Supplier queryProvider, Supplier sourceProvider, Consumer previewResultReceiver) {
		this.unit = unit;
		super(parent, unit, onChange, onAction, connectionResolver, queryProvider, sourceProvider, previewResultReceiver);
	}

	@Override
	protected void createOptions(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		Group output = new Group(parent, SWT.NONE);
		output.setText("Output");
		output.setLayout(new GridLayout(1, false));
		output.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		folderButton = new Button(output, SWT.RADIO);
		folderButton.setText("A folder of BSON files");
		archiveButton = new Button(output, SWT.RADIO);
		archiveButton.setText("One archive file (.agz)");
		folderButton.addListener(SWT.Selection, e -> setDumpMode(folderButton, DumpOutputFormat.BSON_FOLDER));
		archiveButton.addListener(SWT.Selection, e -> setDumpMode(archiveButton, DumpOutputFormat.BSON_ARCHIVE));

		Group options = new Group(parent, SWT.NONE);
		options.setText("Options");
		options.setLayout(new GridLayout(1, false));
		options.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		optionButtons = new Button[SWITCHABLE.length];
		for (int i = 0; i < SWITCHABLE.length; i++) {
			DumpOption option = SWITCHABLE[i];
			Button button = new Button(options, SWT.CHECK);
			button.setText(option.getFlag());
			button.addListener(SWT.Selection, e -> {
				if (button.getSelection()) {
					unit.addOtherOption(option);
				} else {
					unit.removeOtherOption(option);
				}
				onChange.run();
			});
			optionButtons[i] = button;
		}
	}

	private void setDumpMode(Button button, DumpOutputFormat mode) {
		// Radio buttons also report their deselection.
		if (!button.getSelection() || unit.getDumpMode() == mode) return;
		unit.setDumpMode(mode);
		onChange.run();
	}

	@Override
	protected void refreshControls() {
		folderButton.setSelection(unit.getDumpMode() != DumpOutputFormat.BSON_ARCHIVE);
		archiveButton.setSelection(unit.getDumpMode() == DumpOutputFormat.BSON_ARCHIVE);
		for (int i = 0; i < SWITCHABLE.length; i++) {
			optionButtons[i].setSelection(unit.getOtherOptions().containsKey(SWITCHABLE[i]));
		}
	}
}
