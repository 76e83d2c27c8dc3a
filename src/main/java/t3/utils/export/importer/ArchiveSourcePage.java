package t3.utils.export.importer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.OptionValue;
import app.utils.connman.Connection2;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingModel;
import t3.mongotools.DumpOption;
import t3.tabs.content.SessionContext;
import t3.utils.export.TransferRequest;
import t3.utils.export.formatoptions.ExportOptions;
import t3.utils.export.imports.BsonImportItem;
import t3.utils.export.items.ExportItem;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.session.TabPage;
import t3.utils.settings.export.DefaultExportSettings;
import t3.utils.state.ArgumentMap;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ContentTabItem;

/**
 * The restore tab for a mongodump archive: the archive file, whether it is gzip-compressed, the
 * mongorestore options and the target connection; the whole archive is restored with mongorestore.
 */
public class ArchiveSourcePage extends AbstractRestoreTab implements TabPage {

	private final BsonArchiveImportTab state;
	private final List<ExportItem> entries = new ArrayList<>();
	private final Text archiveText;
	final Button checkbox;
	private boolean gzip;

	ArchiveSourcePage(BsonArchiveImportTab state, ArgumentMap properties) {
		super((Composite) properties.get("parent"), (Connection2) properties.get("connection"));
		this.state = state;
		this.tabItem = (ContentTabItem) properties.get("tabItem");
		this.sessionContext = (SessionContext) properties.get("sessionContext");
		this.label = "BSON Archive Import";
		this.targetConnection = getConnection();
		setLayout(new GridLayout(1, false));

		buildTargetSection(this);

		Composite archiveRow = new Composite(this, SWT.NONE);
		archiveRow.setLayout(new GridLayout(3, false));
		archiveRow.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		new Label(archiveRow, SWT.NONE).setText("Archive file:");
		archiveText = new Text(archiveRow, SWT.BORDER | SWT.READ_ONLY);
		archiveText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button browse = new Button(archiveRow, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> chooseArchive());

		checkbox = new Button(this, SWT.CHECK);
		checkbox.setText("The archive is gzip-compressed");
		checkbox.addSelectionListener(new ItemSelectionListener(this));

		addOptions();
		createBsonSection(this, 5, 2);
		refreshConnectionSettings();

		Button run = new Button(this, SWT.PUSH);
		run.setText("Start restore");
		run.addListener(SWT.Selection, e -> runAction());

		suppressDirty = true;
		Object savedGzip = state.get("gzip");
		Object archive = state.get("archive");
		if (archive != null) {
			setArchive(Paths.get(archive.toString()));
		}
		if (savedGzip != null) {
			gzip = Boolean.parseBoolean(savedGzip.toString());
			checkbox.setSelection(gzip);
		}
		suppressDirty = false;
	}

	private void chooseArchive() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] { "*.agz;*.archive;*.gz", "*.*" });
		String path = dialog.open();
		if (path != null) {
			setArchive(Paths.get(path));
			markDirty();
		}
	}

	private void setArchive(Path archive) {
		archiveText.setText(archive.toString());
		state.put("archive", archive.toString());
		entries.clear();
		ExportItem entry = new ExportItem(archive.toString());
		entry.getOptions().addOption(new OptionValue(DumpOption.ARCHIVE.getFlag(), archive.toString()));
		entries.add(entry);
		// The box follows what the file holds, as the program names every archive .agz: a gzip stream starts with 0x1f 0x8b.
		try (InputStream in = Files.newInputStream(archive)) {
			setSelected(in.read() == 0x1f && in.read() == 0x8b);
		} catch (IOException e) {
			setSelected(false);
		}
		checkbox.setSelection(gzip);
		refreshOptionStates();
	}

	/** Sets whether the archive is gzip-compressed. */
	void setSelected(boolean selected) {
		gzip = selected;
		state.put("gzip", Boolean.toString(selected));
		markDirty();
	}

	@Override
	protected boolean usesDatabase() {
		return false;
	}

	@Override
	protected boolean usesCollection() {
		return false;
	}

	@Override
	protected boolean usesGzip() {
		return gzip;
	}

	@Override
	public List<ExportItem> getImportEntries() {
		return entries;
	}

	/** Restores the whole archive into the target connection with the selected options. */
	private void runAction() {
		UUID connectionId = getConnectionId();
		if (entries.isEmpty() || !Files.isRegularFile(Paths.get(archiveText.getText()))) {
			Dialogs.showError(getShell(), "BSON Archive Import", "Choose the archive file first.");
			return;
		}
		if (connectionId == null) {
			Dialogs.showError(getShell(), "BSON Archive Import", "Select the target connection first.");
			return;
		}
		List<String> warnings = getValidationWarnings();
		if (!warnings.isEmpty()) {
			Dialogs.showError(getShell(), "BSON Archive Import", String.join("\n", warnings));
			return;
		}
		Path archive = Paths.get(archiveText.getText());
		ExportOptions options = new ExportOptions();
		options.addOption(new OptionValue(DumpOption.ARCHIVE.getFlag(), archive.toString()));
		getArguments().forEach(value -> options.addOption((OptionValue) value));
		getSecondaryArguments().forEach(value -> options.addOption((OptionValue) value));
		getBsonArguments().forEach(value -> options.addOption((OptionValue) value));
		t3.utils.export.imports.ExportItem.Target target = new t3.utils.export.imports.ExportItem.Target(connectionId, null, null, null,
				new DataMaskingModel());
		BsonImportItem item = new BsonImportItem(archive, options, List.of(), target);
		TabOpener.getCurrent().getMongoService().getQueryRunner().startImport(new TransferRequest(UUID.randomUUID(), List.of(item)), new DefaultExportSettings(),
				() -> WidgetUtils.asyncExec(() -> {
					if (!isDisposed()) refreshState();
				}), false);
	}
}
