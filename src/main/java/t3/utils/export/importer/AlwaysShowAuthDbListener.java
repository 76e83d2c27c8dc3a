package t3.utils.export.importer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.OptionValue;
import app.utils.ToggleState;
import app.utils.connman.Connection2;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingModel;
import t3.mongotools.DumpOption;
import t3.tabs.content.SessionContext;
import t3.utils.export.TransferRequest;
import t3.utils.export.formatoptions.ExportOptions;
import t3.utils.export.formatoptions.FormatOption;
import t3.utils.export.imports.BsonImportItem;
import t3.utils.export.items.ExportItem;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.session.TabPage;
import t3.utils.state.ArgumentMap;
import t3.utils.settings.export.DefaultExportSettings;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ContentTabItem;

/**
 * The restore tab for a mongodump folder: the folder's databases and collections as a checkable
 * tree with the name each is restored as, the mongorestore options, and the target connection;
 * each checked collection file is restored with mongorestore.
 */
public class AlwaysShowAuthDbListener extends AbstractRestoreTab implements TabPage {

	private final BsonFolderImportTab state;
	private final List<ExportItem> entries = new ArrayList<>();
	private final List<ImportNode> databases = new ArrayList<>();
	private final Text folderText;
	private final CollectionTreeComposite tree;

	AlwaysShowAuthDbListener(BsonFolderImportTab state, ArgumentMap properties) {
		super((Composite) properties.get("parent"), (Connection2) properties.get("connection"));
		this.state = state;
		this.tabItem = (ContentTabItem) properties.get("tabItem");
		this.sessionContext = (SessionContext) properties.get("sessionContext");
		this.label = "BSON Folder Import";
		this.targetConnection = getConnection();
		setLayout(new GridLayout(1, false));

		buildTargetSection(this);

		Composite folderRow = new Composite(this, SWT.NONE);
		folderRow.setLayout(new GridLayout(3, false));
		folderRow.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		new Label(folderRow, SWT.NONE).setText("Dump folder:");
		folderText = new Text(folderRow, SWT.BORDER | SWT.READ_ONLY);
		folderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button browse = new Button(folderRow, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> chooseFolder());

		tree = CollectionTreeComposite.createTree(this, databases);
		tree.setFirstColumnText("Database / collection");
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tree.listeners.add(node -> markDirty());

		addOptions();
		createBsonSection(this, 5, 2);
		refreshConnectionSettings();

		Button run = new Button(this, SWT.PUSH);
		run.setText("Start restore");
		run.addSelectionListener(new ClickActionListener(this));

		Object folder = state.get("folder");
		suppressDirty = true;
		if (folder != null) {
			loadFolder(Paths.get(folder.toString()));
		}
		suppressDirty = false;
	}

	private void chooseFolder() {
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setMessage("Choose the folder that mongodump wrote");
		dialog.setFilterPath(folderText.getText());
		String path = dialog.open();
		if (path != null) {
			loadFolder(Paths.get(path));
			markDirty();
		}
	}

	/**
	 * Reads the dump: each subfolder is a database and each .bson (or .bson.gz) file in it a
	 * collection; a folder holding .bson files itself is taken as one database.
	 */
	private void loadFolder(Path folder) {
		folderText.setText(folder.toString());
		state.put("folder", folder.toString());
		databases.clear();
		entries.clear();
		try {
			if (hasCollectionFiles(folder)) {
				addDatabase(folder);
			} else {
				try (Stream<Path> children = Files.list(folder)) {
					children.filter(Files::isDirectory).sorted().forEach(this::addDatabase);
				}
			}
		} catch (IOException e) {
			Logger.warn(e, "Reading the dump folder {} failed", folder);
			Dialogs.showError(getShell(), "BSON Folder Import", "The folder could not be read: " + e.getMessage());
		}
		entries.add(new ExportItem(folder.toString()));
		refreshOptionStates();
		tree.setInput(databases);
		tree.expandAll();
	}

	private static boolean hasCollectionFiles(Path folder) throws IOException {
		try (Stream<Path> children = Files.list(folder)) {
			return children.anyMatch(AlwaysShowAuthDbListener::isCollectionFile);
		}
	}

	private static boolean isCollectionFile(Path path) {
		String name = path.getFileName().toString();
		return name.endsWith(".bson") || name.endsWith(".bson.gz");
	}

	private void addDatabase(Path folder) {
		DatabaseNode database = new DatabaseNode(folder.getFileName().toString(), folder, ToggleState.TRUE);
		try (Stream<Path> children = Files.list(folder)) {
			children.filter(AlwaysShowAuthDbListener::isCollectionFile).sorted().forEach(file -> {
				String name = file.getFileName().toString().replaceFirst("\\.bson(\\.gz)?$", "");
				new CollectionFileNode(name, database, file, ToggleState.TRUE, name.startsWith("system."));
			});
		} catch (IOException e) {
			Logger.warn(e, "Reading the dump folder {} failed", folder);
		}
		if (!database.getChildren().isEmpty()) {
			databases.add(database);
		}
	}

	@Override
	protected boolean usesDatabase() {
		return true;
	}

	@Override
	protected boolean usesCollection() {
		return true;
	}

	@Override
	protected boolean usesGzip() {
		return databases.stream().flatMap(database -> database.getChildren().stream())
				.anyMatch(node -> node.getPath().getFileName().toString().endsWith(".gz"));
	}

	@Override
	public List<ExportItem> getImportEntries() {
		return entries;
	}

	/**
	 * Restores each checked collection file into the database and collection it is to be restored
	 * as, with the selected options.
	 */
	void runAction() {
		UUID connectionId = getConnectionId();
		if (connectionId == null) {
			Dialogs.showError(getShell(), "BSON Folder Import", "Select the target connection first.");
			return;
		}
		List<String> warnings = getValidationWarnings();
		if (!warnings.isEmpty()) {
			Dialogs.showError(getShell(), "BSON Folder Import", String.join("\n", warnings));
			return;
		}
		List<t3.utils.export.imports.ExportItem> items = new ArrayList<>();
		for (ImportNode database : databases) {
			for (ImportNode collection : database.getChildren()) {
				if (collection.getState() != ToggleState.TRUE) continue;
				ExportOptions options = new ExportOptions();
				getArguments().forEach(value -> options.addOption((OptionValue) value));
				getSecondaryArguments().forEach(value -> options.addOption((OptionValue) value));
				getBsonArguments().forEach(value -> options.addOption((OptionValue) value));
				options.addOption(new OptionValue(DumpOption.DATABASE.getFlag(), database.getName()));
				options.addOption(new OptionValue(DumpOption.COLLECTION.getFlag(), collection.getName()));
				FormatOption namespace = new FormatOption(database.getText(), collection.getText(), database.getName(), collection.getName());
				t3.utils.export.imports.ExportItem.Target target = new t3.utils.export.imports.ExportItem.Target(connectionId,
						database.getName(), collection.getName(), null, new DataMaskingModel());
				items.add(new BsonImportItem(collection.getPath(), options, List.of(namespace), target));
			}
		}
		if (items.isEmpty()) {
			Dialogs.showError(getShell(), "BSON Folder Import", "Check the collections to restore first.");
			return;
		}
		TabOpener.getCurrent().getMongoService().getQueryRunner().startImport(new TransferRequest(UUID.randomUUID(), new ArrayList<>(items)),
				new DefaultExportSettings(), () -> WidgetUtils.asyncExec(() -> {
					if (!isDisposed()) refreshState();
				}), false);
	}
}
