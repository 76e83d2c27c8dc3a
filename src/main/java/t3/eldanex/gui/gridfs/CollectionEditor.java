package t3.eldanex.gui.gridfs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.bson.BsonDocument;
import org.bson.BsonDocumentReader;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import app.utils.BackgroundTask;
import app.utils.connman.Connection2;
import eldanex.gui.TabOpener;
import t3.utils.common.format.DateFormats;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.json.JsonFormatter;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.DataSourceTab;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.ItemHandler;

/**
 * The tab of a GridFS bucket: lists its files and runs the GridFS menu's actions on the selected
 * ones (add, save to disk, view, rename, edit metadata, remove).
 */
public class CollectionEditor extends ItemHandler implements t3.eldanex.gui.collection.CollectionEditor, DataSourceTab {

    private final Connection2 connection;
    private String database;
    private String bucketName;

    private Table table;
    private final List<GridFSFile> files = new ArrayList<>();

    public static CollectionEditor create(FocusableControl parent, TabOpener appWindow, Connection2 connection, String database,
            String bucketName, ComboField tabItem) {
        CollectionEditor editor = new CollectionEditor(parent, appWindow, connection);
        editor.setDatabaseName(database);
        editor.setBucketName(bucketName);
        tabItem.setControl(editor);
        return editor;
    }

    private CollectionEditor(Composite parent, TabOpener appWindow, Connection2 connection) {
        super(parent, SWT.NONE);
        this.connection = connection;
        setLayout(new GridLayout(1, false));
    }

    public void setDatabaseName(String database) {
        this.database = database;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /** Builds the file table; done once, after the database and bucket are set. */
    public void createContents() {
        if (null != table) return;
        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        column("File name", 280);
        column("Size", 100);
        column("Upload date", 160);
        column("ID", 220);
        column("Metadata", 320);
        table.addListener(SWT.DefaultSelection, e -> viewFile());
        layout(true, true);
    }

    private void column(String title, int width) {
        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setText(title);
        column.setWidth(width);
    }

    private GridFSBucket bucket() {
        return GridFSBuckets.create(connection.getDatabase(database), bucketName);
    }

    /** Reads the files of the bucket off the UI thread and lists them. */
    public void reload() {
        if (isDisposed() || null == table) return;
        BackgroundTask.loadAsync(() -> bucket().find().into(new ArrayList<>()),
                e -> onFailure("GridFS", "Failed to list the files of bucket " + bucketName, e),
                loaded -> WidgetUtils.runAsync(() -> {
                    if (!isDisposed()) show(loaded);
                }));
    }

    private void show(List<GridFSFile> loaded) {
        files.clear();
        files.addAll(loaded);
        table.removeAll();
        for (GridFSFile file : files) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(new String[] {
                    file.getFilename(),
                    FileUtils.byteCountToDisplaySize(file.getLength()),
                    null == file.getUploadDate() ? "" : DateFormats.timeFormat.format(file.getUploadDate()),
                    JsonFormatter.format(idValue(file)),
                    null == file.getMetadata() ? "" : file.getMetadata().toJson() });
            item.setData(file);
        }
    }

    /** The file's id as the driver decodes it into a document's value, such as an ObjectId. */
    private static Object idValue(GridFSFile file) {
        BsonDocumentReader reader = new BsonDocumentReader(new BsonDocument("_id", file.getId()));
        return new DocumentCodec().decode(reader, DecoderContext.builder().build()).get("_id");
    }

    private List<GridFSFile> getSelectedFiles() {
        List<GridFSFile> selected = new ArrayList<>();
        if (null != table && !table.isDisposed()) {
            for (TableItem item : table.getSelection()) {
                selected.add((GridFSFile) item.getData());
            }
        }
        return selected;
    }

    /** Which GridFS menu actions apply to the current selection. */
    public GridFsState getGridFsState() {
        int count = getSelectedFiles().size();
        GridFsState state = new GridFsState();
        state.viewFileEnabled = count == 1;
        state.renameFileEnabled = count == 1;
        state.editMetaEnabled = count == 1;
        state.saveFileEnabled = count > 0;
        state.removeFileEnabled = count > 0;
        state.addFileEnabled = null != table;
        return state;
    }

    /** Adds files chosen on disk to the bucket. */
    @Override
    public void runEditAction() {
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
        dialog.setText("Add Files to " + bucketName);
        if (null == dialog.open()) return;
        List<File> chosen = new ArrayList<>();
        for (String name : dialog.getFileNames()) {
            chosen.add(new File(dialog.getFilterPath(), name));
        }
        BackgroundTask.loadAsync(() -> {
            GridFSBucket bucket = bucket();
            for (File file : chosen) {
                try (InputStream in = new FileInputStream(file)) {
                    bucket.uploadFromStream(file.getName(), in);
                }
            }
            return chosen.size();
        }, e -> onFailure("Add Files", "Failed to add the files", e), count -> WidgetUtils.runAsync(this::reload));
    }

    /** Saves the selected files to disk: one to a chosen file, several into a chosen folder. */
    @Override
    public void copy() {
        List<GridFSFile> selected = getSelectedFiles();
        if (selected.isEmpty()) return;
        List<File> targets = new ArrayList<>();
        if (selected.size() == 1) {
            FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
            dialog.setFileName(new File(selected.get(0).getFilename()).getName());
            dialog.setOverwrite(true);
            String path = dialog.open();
            if (null == path) return;
            targets.add(new File(path));
        } else {
            String folder = new DirectoryDialog(getShell()).open();
            if (null == folder) return;
            for (GridFSFile file : selected) {
                targets.add(new File(folder, new File(file.getFilename()).getName()));
            }
        }
        BackgroundTask.loadAsync(() -> {
            for (int i = 0; i < selected.size(); i++) {
                download(selected.get(i).getId(), targets.get(i));
            }
            return targets.size();
        }, e -> onFailure("Save File", "Failed to save the file", e), count -> Logger.info(count + " GridFS file(s) saved"));
    }

    private void download(BsonValue id, File target) throws Exception {
        try (OutputStream out = new FileOutputStream(target)) {
            bucket().downloadToStream(id, out);
        }
    }

    /** Opens the selected file with the program the system has for it. */
    @Override
    public void viewFile() {
        List<GridFSFile> selected = getSelectedFiles();
        if (selected.size() != 1) return;
        GridFSFile file = selected.get(0);
        BackgroundTask.loadAsync(() -> {
            Path folder = Files.createTempDirectory("gridfs");
            File target = folder.resolve(new File(file.getFilename()).getName()).toFile();
            target.deleteOnExit();
            folder.toFile().deleteOnExit();
            download(file.getId(), target);
            return target;
        }, e -> onFailure("View File", "Failed to read the file", e), target -> WidgetUtils.runAsync(() -> {
            if (!Program.launch(target.getAbsolutePath())) {
                Dialogs.showInfo(getShell(), "View File", "No program is set up to open " + target.getName() + ".\nThe file was saved to " + target);
            }
        }));
    }

    @Override
    public void renameFile() {
        List<GridFSFile> selected = getSelectedFiles();
        if (selected.size() != 1) return;
        GridFSFile file = selected.get(0);
        InputDialog dialog = new InputDialog(getShell(), "Rename File", "New name of the file:", file.getFilename(),
                value -> value.isBlank() ? "The name cannot be empty." : null);
        if (dialog.open() != Window.OK || dialog.getValue().equals(file.getFilename())) return;
        String newName = dialog.getValue();
        BackgroundTask.loadAsync(() -> {
            bucket().rename(file.getId(), newName);
            return newName;
        }, e -> onFailure("Rename File", "Failed to rename the file", e), name -> WidgetUtils.runAsync(this::reload));
    }

    /** Edits the metadata document of the selected file. */
    @Override
    public void resetForm() {
        List<GridFSFile> selected = getSelectedFiles();
        if (selected.size() != 1) return;
        GridFSFile file = selected.get(0);
        String current = null == file.getMetadata() ? "{}" : file.getMetadata().toJson();
        InputDialog dialog = new InputDialog(getShell(), "Edit Metadata", "Metadata of " + file.getFilename() + " (JSON):", current,
                value -> {
                    try {
                        Document.parse(value);
                        return null;
                    } catch (RuntimeException e) {
                        return "Not a valid JSON document.";
                    }
                }) {
            @Override
            protected int getInputTextStyle() {
                return SWT.MULTI | SWT.BORDER | SWT.V_SCROLL;
            }
        };
        if (dialog.open() != Window.OK) return;
        Document metadata = Document.parse(dialog.getValue());
        BackgroundTask.loadAsync(() -> connection.getDatabase(database).getCollection(bucketName + ".files")
                .updateOne(Filters.eq("_id", file.getId()), Updates.set("metadata", metadata)),
                e -> onFailure("Edit Metadata", "Failed to save the metadata", e), result -> WidgetUtils.runAsync(this::reload));
    }

    @Override
    public void removeFiles() {
        List<GridFSFile> selected = getSelectedFiles();
        if (selected.isEmpty()) return;
        String message = selected.size() == 1 ? "Remove file \"" + selected.get(0).getFilename() + "\"?" : "Remove " + selected.size() + " files?";
        if (!Dialogs.confirm(getShell(), "Remove Files", message)) return;
        BackgroundTask.loadAsync(() -> {
            GridFSBucket bucket = bucket();
            for (GridFSFile file : selected) {
                bucket.delete(file.getId());
            }
            return selected.size();
        }, e -> onFailure("Remove Files", "Failed to remove the files", e), count -> WidgetUtils.runAsync(this::reload));
    }

    /** Copies the selected rows as tab-separated text. */
    @Override
    public void copyValueAsText() {
        if (null == table || table.getSelectionCount() == 0) return;
        StringBuilder text = new StringBuilder();
        for (TableItem item : table.getSelection()) {
            List<String> cells = new ArrayList<>();
            for (int i = 0; i < table.getColumnCount(); i++) {
                cells.add(item.getText(i));
            }
            text.append(String.join("\t", cells)).append(System.lineSeparator());
        }
        Clipboard clipboard = new Clipboard(getDisplay());
        try {
            clipboard.setContents(new Object[] { text.toString().trim() }, new Transfer[] { TextTransfer.getInstance() });
        } finally {
            clipboard.dispose();
        }
    }

    /** Ends the current edit by showing the bucket's files as the server now has them. */
    @Override
    public void finishEdit() {
        reload();
    }

    private void onFailure(String title, String message, Throwable e) {
        Logger.warn(e, message);
        WidgetUtils.runAsync(() -> {
            if (!isDisposed()) Dialogs.showError(getShell(), title, message, e);
        });
    }

    @Override
    public Connection2 getConnection() {
        return connection;
    }

    @Override
    public String getDatabaseName() {
        return database;
    }

    /** The bucket name, under which the main window matches this tab. */
    @Override
    public String getCollectionName() {
        return bucketName;
    }
}
