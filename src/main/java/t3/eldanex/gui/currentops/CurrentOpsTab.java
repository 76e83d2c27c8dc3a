package t3.eldanex.gui.currentops;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.BackgroundTask;
import app.utils.connman.Connection2;
import eldanex.gui.TabOpener;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.EditorTab;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.ItemHandler;

/**
 * Tab listing the operations running on a server (the currentOp command), narrowed to a database
 * or collection when one is given, from which selected operations can be killed.
 */
public class CurrentOpsTab extends ItemHandler implements EditorTab {

    private final Connection2 connection;
    private final String database;
    private final String collection;

    private final Button allOpsButton;
    private final Table table;

    public static CurrentOpsTab create(FocusableControl parent, TabOpener appWindow, Connection2 connection, String database, String collection) {
        return new CurrentOpsTab(parent, connection, database, collection);
    }

    private CurrentOpsTab(Composite parent, Connection2 connection, String database, String collection) {
        super(parent, SWT.NONE);
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        setLayout(new GridLayout(2, false));

        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        addItem(toolBar, "Refresh", IconName.Refresh, this::refresh);
        addItem(toolBar, "Kill Operation", IconName.Delete, this::killSelected);

        allOpsButton = new Button(this, SWT.CHECK);
        allOpsButton.setText("Include idle connections and system operations");
        allOpsButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        allOpsButton.addListener(SWT.Selection, e -> refresh());

        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        column("Op ID", 90);
        column("Type", 80);
        column("Namespace", 200);
        column("Running (s)", 90);
        column("Client", 140);
        column("Description", 140);
        column("Command", 360);
    }

    private void addItem(ToolBar toolBar, String text, IconName icon, Runnable action) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.setImage(IconFactory.getImage(icon));
        item.addListener(SWT.Selection, e -> action.run());
    }

    private void column(String title, int width) {
        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setText(title);
        column.setWidth(width);
    }

    /** The currentOp command, narrowed to the tab's database or collection. */
    private Document buildCommand() {
        Document command = new Document("currentOp", 1);
        if (allOpsButton.getSelection()) {
            command.append("$all", true);
        }
        if (StringUtils.isNotBlank(collection)) {
            command.append("ns", database + "." + collection);
        } else if (StringUtils.isNotBlank(database)) {
            command.append("ns", Pattern.compile("^" + Pattern.quote(database + ".")));
        }
        return command;
    }

    /** Reads the running operations off the UI thread and lists them. */
    public void refresh() {
        if (isDisposed()) return;
        Document command = buildCommand();
        BackgroundTask.loadAsync(() -> connection.getDatabase("admin").runCommand(command),
                e -> getDisplay().asyncExec(() -> {
                    if (!isDisposed()) Dialogs.showError(getShell(), "Current Operations", "Failed to read the current operations", e);
                }),
                result -> getDisplay().asyncExec(() -> {
                    if (!isDisposed()) show(result.getList("inprog", Document.class, new ArrayList<>()));
                }));
    }

    private void show(List<Document> operations) {
        table.removeAll();
        for (Document op : operations) {
            Object command = op.get("command");
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(new String[] {
                    String.valueOf(op.get("opid")),
                    StringUtils.defaultString(op.getString("op")),
                    StringUtils.defaultString(op.getString("ns")),
                    op.get("secs_running") == null ? "" : String.valueOf(op.get("secs_running")),
                    StringUtils.defaultString(op.getString("client")),
                    StringUtils.defaultString(op.getString("desc")),
                    command instanceof Document document ? document.toJson() : "" });
            item.setData(op);
        }
    }

    /** Kills the selected operations after asking, then lists the operations again. */
    private void killSelected() {
        TableItem[] selection = table.getSelection();
        if (selection.length == 0) return;
        List<Object> opIds = new ArrayList<>();
        for (TableItem item : selection) {
            opIds.add(((Document) item.getData()).get("opid"));
        }
        String message = opIds.size() == 1 ? "Kill operation " + opIds.get(0) + "?" : "Kill " + opIds.size() + " operations?";
        if (!Dialogs.confirm(getShell(), "Kill Operation", message)) return;

        BackgroundTask.loadAsync(() -> {
            for (Object opId : opIds) {
                connection.getDatabase("admin").runCommand(new Document("killOp", 1).append("op", opId));
            }
            return opIds.size();
        }, e -> WidgetUtils.runAsync(() -> {
            Logger.warn(e, "Killing operations failed");
            if (isDisposed()) return;
            Dialogs.showError(getShell(), "Kill Operation", "Failed to kill the operation", e);
            refresh();
        }), count -> WidgetUtils.runAsync(this::refresh));
    }

    @Override
    public Connection2 getConnection() {
        return connection;
    }

    @Override
    public String getDatabaseName() {
        return database;
    }
}
