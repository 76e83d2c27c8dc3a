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
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.connman.Connection2;
import eldanex.gui.TabOpener;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.tabs.DatabaseTab;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.TabWidgets;

/**
 * Tab listing the operations running on a server (the currentOp command), narrowed to a database
 * or collection when one is given, from which selected operations can be killed.
 */
public class CurrentOpsTab extends DatabaseTab {

    private final String collection;

    private final Button allOpsButton;
    private final Table table;

    public static CurrentOpsTab create(FocusableControl parent, TabOpener appWindow, Connection2 connection, String database, String collection) {
        return new CurrentOpsTab(parent, connection, database, collection);
    }

    private CurrentOpsTab(Composite parent, Connection2 connection, String database, String collection) {
        super(parent, SWT.NONE, connection, database);
        this.collection = collection;
        setLayout(new GridLayout(2, false));

        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        TabWidgets.addItem(toolBar, "Refresh", IconName.Refresh, this::refresh);
        TabWidgets.addItem(toolBar, "Kill Operation", IconName.Delete, this::killSelected);

        allOpsButton = new Button(this, SWT.CHECK);
        allOpsButton.setText("Include idle connections and system operations");
        allOpsButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        allOpsButton.addListener(SWT.Selection, e -> refresh());

        table = WidgetFactory.buildTable(this, true, true, true, false, true, true, false);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        TabWidgets.addColumn(table, "Op ID", 90);
        TabWidgets.addColumn(table, "Type", 80);
        TabWidgets.addColumn(table, "Namespace", 200);
        TabWidgets.addColumn(table, "Running (s)", 90);
        TabWidgets.addColumn(table, "Client", 140);
        TabWidgets.addColumn(table, "Description", 140);
        TabWidgets.addColumn(table, "Command", 360);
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
        TabWidgets.loadAsync(this, () -> connection.getDatabase("admin").runCommand(command),
                "Current Operations", "Failed to read the current operations",
                result -> show(result.getList("inprog", Document.class, new ArrayList<>())));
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

        TabWidgets.changeAsync(this, () -> {
            for (Object opId : opIds) {
                connection.getDatabase("admin").runCommand(new Document("killOp", 1).append("op", opId));
            }
            return opIds.size();
        }, "Kill Operation", "Failed to kill the operation", this::refresh);
    }
}
