package t3.utils.export.tasks;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection2;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingModel;
import t3.utils.export.CollectionMode;
import t3.utils.export.DocsTableViewStateConverter;
import t3.utils.export.TransferRequest;
import t3.utils.export.imports.ExportItem;
import t3.utils.export.imports.JsonImportItem;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The file import tab: JSON files imported into a collection of the connection through the import
 * service, which shows the progress; the tab knows whether its import is still running.
 */
public class ExportPanel extends Composite {

    private final Connection2 connection;
    private final List<Path> files = new ArrayList<>();
    private final org.eclipse.swt.widgets.List fileList;
    private final Text databaseText;
    private final Text collectionText;
    private final Button dropButton;
    private final Button validateButton;
    private final Button startButton;
    private volatile boolean running;

    ExportPanel(Composite parent, ComboField tabItem, Connection2 connection, String databaseName, String collectionName) {
        super(parent, SWT.NONE);
        this.connection = connection;
        tabItem.setText("Import");
        setLayout(GridLayoutBuilder.create().numColumns(3).margins(10, 10).build());

        new Label(this, SWT.NONE).setText("Files:");
        fileList = new org.eclipse.swt.widgets.List(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        fileList.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        Composite fileButtons = new Composite(this, SWT.NONE);
        fileButtons.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        Button addButton = new Button(fileButtons, SWT.PUSH);
        addButton.setText("Add files...");
        addButton.addListener(SWT.Selection, e -> addFiles());
        Button removeButton = new Button(fileButtons, SWT.PUSH);
        removeButton.setText("Remove");
        removeButton.addListener(SWT.Selection, e -> removeSelected());

        new Label(this, SWT.NONE).setText("Database:");
        databaseText = new Text(this, SWT.BORDER);
        databaseText.setText(databaseName == null ? "" : databaseName);
        databaseText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
        new Label(this, SWT.NONE).setText("Collection:");
        collectionText = new Text(this, SWT.BORDER);
        collectionText.setText(collectionName == null ? "" : collectionName);
        collectionText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());

        dropButton = new Button(this, SWT.CHECK);
        dropButton.setText("Drop the collection before the import");
        dropButton.setLayoutData(GridDataBuilder.create().span(3, 1).build());
        validateButton = new Button(this, SWT.CHECK);
        validateButton.setText("Validate each file before importing it");
        validateButton.setSelection(true);
        validateButton.setLayoutData(GridDataBuilder.create().span(3, 1).build());
        startButton = new Button(this, SWT.PUSH);
        startButton.setText("Start import");
        startButton.addListener(SWT.Selection, e -> start());
    }

    public static ExportPanel create(FocusableControl control, ComboField item, Connection2 connection, String databaseName, String collectionName) {
        return new ExportPanel(control, item, connection, databaseName, collectionName);
    }

    public boolean isRunning() {
        return running;
    }

    private void addFiles() {
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
        dialog.setFilterExtensions(new String[] { "*.json", "*.*" });
        if (dialog.open() == null) {
            return;
        }
        for (String name : dialog.getFileNames()) {
            Path path = Paths.get(dialog.getFilterPath(), name);
            files.add(path);
            fileList.add(path.toString());
        }
        if (collectionText.getText().isBlank() && !files.isEmpty()) {
            collectionText.setText(files.get(0).getFileName().toString().replaceFirst("\\.json$", ""));
        }
    }

    private void removeSelected() {
        int[] selected = fileList.getSelectionIndices();
        for (int i = selected.length - 1; i >= 0; i--) {
            files.remove(selected[i]);
        }
        fileList.remove(selected);
    }

    /** Hands the files to the import service; the tab counts as running until it calls back. */
    private void start() {
        String database = databaseText.getText().trim();
        String collection = collectionText.getText().trim();
        if (files.isEmpty() || database.isEmpty() || collection.isEmpty() || connection == null) {
            Dialogs.showError(getShell(), "Import", "Choose the files, the connection, the database and the collection first.");
            return;
        }
        CollectionMode mode = dropButton.getSelection() ? CollectionMode.DROP_EXISTING_COLLECTION : null;
        List<ExportItem> items = new ArrayList<>();
        for (Path file : files) {
            ExportItem.Target target = new ExportItem.Target(connection.getUuid(), database, collection,
                    items.isEmpty() ? mode : null, new DataMaskingModel());
            items.add(new JsonImportItem(DocsTableViewStateConverter.fromPath(file), target, validateButton.getSelection()));
        }
        setRunning(true);
        TabOpener.getCurrent().getMongoService().getQueryRunner().startImport(new TransferRequest(UUID.randomUUID(), items), null,
                () -> WidgetUtils.asyncExec(() -> setRunning(false)), false);
    }

    private void setRunning(boolean running) {
        this.running = running;
        if (!isDisposed()) {
            startButton.setEnabled(!running);
        }
    }
}
