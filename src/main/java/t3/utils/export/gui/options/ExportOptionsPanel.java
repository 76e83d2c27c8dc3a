package t3.utils.export.gui.options;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.sqlmapping.SqlTypeDialog;
import t3.utils.sqlexport.ExportOptions;
import t3.utils.sqlexport.OptionProperty;
import t3.utils.sqlexport.SqlExportTask;
import t3.utils.sqlexport.SqlTypeMappings;
import t3.veltavio.SqlFormat;

/**
 * The export options of a migration to SQL: whether it writes to a SQL server or to script files
 * (and where), the SQL dialect, the naming convention of new columns, and the preset that the
 * mapping was loaded from; the SQL types of the dialect are edited from here.
 */
public class ExportOptionsPanel {

	private final SqlExportTask task;
	private final Runnable onLayoutChanged;
	private final Runnable onPresetChanged;
	private final Composite content;
	private final Button serverButton;
	private final Button fileButton;
	private final Composite directoryRow;
	private final Text directoryText;
	private final Combo formatCombo;
	private final Text namingText;
	private final Label presetLabel;
	private final Button clearPresetButton;

	/**
	 * @param loadFromServer loads the mappings again from the source server
	 * @param usingPreset whether the mapping comes from a preset, whose dialect the controls then show
	 * @param readOnly whether the options are only shown
	 * @param onLayoutChanged run after the panel changed its height
	 * @param onPresetChanged run after the preset was dropped
	 * @param fieldNames the field names of the source's documents, offered as the naming example
	 */
	public ExportOptionsPanel(Composite parent, SqlExportTask task, Runnable loadFromServer, boolean usingPreset, boolean readOnly,
			Runnable onLayoutChanged, Runnable onPresetChanged, Supplier fieldNames) {
		this.task = task;
		this.onLayoutChanged = onLayoutChanged;
		this.onPresetChanged = onPresetChanged;
		ExportOptions options = task.getOptions();

		content = new Group(parent, SWT.NONE);
		((Group) content).setText("Export options");
		content.setLayout(new GridLayout(3, false));
		content.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		new Label(content, SWT.NONE).setText("Target:");
		serverButton = new Button(content, SWT.RADIO);
		serverButton.setText("SQL server");
		fileButton = new Button(content, SWT.RADIO);
		fileButton.setText("SQL script file");
		serverButton.addListener(SWT.Selection, e -> setExportToServer(serverButton.getSelection()));

		directoryRow = new Composite(content, SWT.NONE);
		directoryRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		directoryRow.setLayout(new GridLayout(3, false));
		new Label(directoryRow, SWT.NONE).setText("Folder:");
		directoryText = new Text(directoryRow, SWT.BORDER);
		directoryText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		directoryText.addListener(SWT.Modify, e -> options.setTargetDirectory(directoryText.getText()));
		Button browse = new Button(directoryRow, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> {
			DirectoryDialog dialog = new DirectoryDialog(content.getShell());
			dialog.setFilterPath(directoryText.getText());
			String path = dialog.open();
			if (path != null) directoryText.setText(path);
		});

		new Label(content, SWT.NONE).setText("SQL dialect:");
		formatCombo = new Combo(content, SWT.READ_ONLY);
		formatCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		for (SqlFormat format : SqlFormat.values()) {
			formatCombo.add(format.getDisplayName());
		}
		formatCombo.addListener(SWT.Selection, e -> options.setSqlFormat(SqlFormat.values()[formatCombo.getSelectionIndex()]));

		new Label(content, SWT.NONE).setText("Column naming:");
		namingText = new Text(content, SWT.BORDER);
		namingText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The field names are read on focus only: the owner fills them after this panel is built.
		namingText.addListener(SWT.FocusIn, e -> namingText.setToolTipText("Fields: " + String.join(", ", (Iterable<String>) fieldNames.get())));
		namingText.addListener(SWT.Modify, e -> options.setNamingConvention(namingText.getText().isBlank() ? null : namingText.getText()));

		new Label(content, SWT.NONE).setText("Preset:");
		presetLabel = new Label(content, SWT.NONE);
		presetLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		clearPresetButton = new Button(content, SWT.PUSH);
		clearPresetButton.setText("Don't use preset");
		clearPresetButton.addListener(SWT.Selection, e -> {
			task.setPreset(null, null);
			refresh();
			onPresetChanged.run();
		});

		Button reload = new Button(content, SWT.PUSH);
		reload.setText("Load mappings from server");
		reload.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
		reload.addListener(SWT.Selection, e -> {
			loadFromServer.run();
			refresh();
		});
		Button sqlTypes = new Button(content, SWT.PUSH);
		sqlTypes.setText("Edit SQL types...");
		sqlTypes.addListener(SWT.Selection,
				e -> new SqlTypeDialog(content.getShell(), SqlTypeMappings.getMappings(), options.getSqlFormat()).open());

		if (options.getTargetDirectory() != null) directoryText.setText(options.getTargetDirectory());
		if (options.getNamingConvention() != null) namingText.setText(options.getNamingConvention());
		// A preset fixes the dialect its mappings were written for.
		formatCombo.setEnabled(!usingPreset);
		if (readOnly) {
			for (org.eclipse.swt.widgets.Control control : new org.eclipse.swt.widgets.Control[] { serverButton, fileButton,
					directoryRow, formatCombo, namingText, clearPresetButton, reload, sqlTypes }) {
				control.setEnabled(false);
			}
		}
		refresh();
		// The owner sets options too (a connected target gives the dialect and the server target).
		Consumer<OptionProperty> optionListener = property -> refresh();
		options.addListener(optionListener);
		content.addDisposeListener(e -> options.removeListener(optionListener));
	}

	public Composite getContent() {
		return content;
	}

	public void setVisible(boolean visible) {
		content.setVisible(visible);
		((GridData) content.getLayoutData()).exclude = !visible;
		task.getOptions().setOptionsVisible(visible);
		onLayoutChanged.run();
	}

	private void setExportToServer(boolean toServer) {
		task.getOptions().setExportToServer(toServer);
		refresh();
	}

	private void refresh() {
		boolean toServer = task.getOptions().isExportToServer();
		serverButton.setSelection(toServer);
		fileButton.setSelection(!toServer);
		if (task.getOptions().getSqlFormat() != null) formatCombo.select(task.getOptions().getSqlFormat().ordinal());
		directoryRow.setVisible(!toServer);
		((GridData) directoryRow.getLayoutData()).exclude = toServer;
		presetLabel.setText(task.isUsingPreset() ? String.valueOf(task.getPresetName()) : "none");
		clearPresetButton.setEnabled(task.isUsingPreset() && serverButton.isEnabled());
		formatCombo.setEnabled(!task.isUsingPreset() && serverButton.isEnabled());
		content.layout(true, true);
		onLayoutChanged.run();
	}
}
