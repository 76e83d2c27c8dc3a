package t3.utils.export.tasks;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import app.utils.FileNameRules;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import t3.transfer.ExportTarget;
import t3.utils.export.ContentPiece;
import t3.utils.export.ExportSettings;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The export tab opened for an export target: it writes the target's collection, or every
 * collection of its database, as JSON files (one document a line) into the folder of the export
 * settings.
 */
public class ExportSession extends Composite {

    private final String connectionName;
    private final ContentPiece source;
    private final ExportSettings settings;
    private final Text folderText;
    private final Text fileNameText;
    private final Button runButton;
    private final Label statusLabel;

    ExportSession(Composite parent, ComboField tabItem, String connectionName, ExportTarget target, ExportSettings settings) {
        super(parent, SWT.NONE);
        this.connectionName = connectionName;
        this.source = target.getSource();
        this.settings = settings;
        tabItem.setText("Export");
        setLayout(GridLayoutBuilder.create().numColumns(3).margins(10, 10).build());

        new Label(this, SWT.NONE).setText("Source:");
        Label sourceLabel = new Label(this, SWT.NONE);
        sourceLabel.setText(connectionName + " > " + source.getDatabaseName()
                + (source.getCollectionName() == null ? "" : " > " + source.getCollectionName()));
        sourceLabel.setLayoutData(GridDataBuilder.create().span(2, 1).build());

        new Label(this, SWT.NONE).setText("Folder:");
        folderText = new Text(this, SWT.BORDER);
        folderText.setText(settings.getDefaultPath() == null ? "" : settings.getDefaultPath());
        folderText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        Button browse = new Button(this, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> {
            DirectoryDialog dialog = new DirectoryDialog(getShell());
            dialog.setFilterPath(folderText.getText());
            String folder = dialog.open();
            if (folder != null) {
                folderText.setText(folder);
            }
        });

        new Label(this, SWT.NONE).setText("File name:");
        fileNameText = new Text(this, SWT.BORDER);
        String name = source.getCollectionName() != null ? source.getCollectionName() : source.getDatabaseName();
        fileNameText.setText(FileNameRules.replaceInvalidChars(name == null ? "export" : name, settings.invalidCharReplacement));
        fileNameText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());

        runButton = new Button(this, SWT.PUSH);
        runButton.setText("Run export");
        runButton.addListener(SWT.Selection, e -> run());
        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
    }

    public static ExportSession create(FocusableControl control, ComboField item, String connectionName, ExportTarget target, ExportSettings settings) {
        return new ExportSession(control, item, connectionName, target, settings);
    }

    private void run() {
        if (source.getDatabaseName() == null || folderText.getText().isBlank()) {
            Dialogs.showError(getShell(), "Export", "The export needs a database and a target folder.");
            return;
        }
        Path folder = Paths.get(folderText.getText().trim());
        String fileName = fileNameText.getText().trim();
        runButton.setEnabled(false);
        statusLabel.setText("Exporting ...");
        Thread worker = new Thread(() -> {
            String message;
            try {
                message = export(folder, fileName);
            } catch (Exception e) {
                Logger.warn(e, "Export of {} failed", source.getDatabaseName());
                message = "Export failed: " + e.getMessage();
            }
            String result = message;
            WidgetUtils.asyncExec(() -> {
                if (!isDisposed()) {
                    runButton.setEnabled(true);
                    statusLabel.setText(result);
                }
            });
        }, "ExportSession::export");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Writes the collection to folder/fileName.json, or each collection of the database to
     * folder/fileName/collection.json; returns what was written.
     */
    private String export(Path folder, String fileName) throws Exception {
        Connection2 connection = ConnectionManager.getInstance().getConnectionByName(connectionName);
        if (connection == null) {
            return "The connection " + connectionName + " no longer exists.";
        }
        MongoDatabase database = connection.getDatabase(source.getDatabaseName());
        List<String> collections = new ArrayList<>();
        Path target;
        if (source.getCollectionName() != null) {
            collections.add(source.getCollectionName());
            target = folder;
        } else {
            database.listCollectionNames().into(collections);
            target = folder.resolve(fileName);
        }
        Files.createDirectories(target);
        long total = 0;
        for (String collection : collections) {
            String name = source.getCollectionName() != null ? fileName
                    : FileNameRules.replaceInvalidChars(collection, settings.invalidCharReplacement);
            total += write(database.getCollection(collection).find(), target.resolve(name + ".json"));
        }
        return total + " documents of " + collections.size() + " collection(s) exported to " + target;
    }

    private long write(FindIterable<Document> documents, Path file) throws IOException {
        JsonWriterSettings jsonSettings = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();
        long count = 0;
        try (BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8);
                MongoCursor<Document> cursor = documents.noCursorTimeout(settings.disableCursorTimeout).iterator()) {
            while (cursor.hasNext()) {
                writer.write(cursor.next().toJson(jsonSettings));
                writer.newLine();
                count++;
            }
        }
        return count;
    }
}
