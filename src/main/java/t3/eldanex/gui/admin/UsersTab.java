package t3.eldanex.gui.admin;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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
import t3.eldanex.gui.users.UserDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.mongoauth.MongoRoleManager;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongoauth.model.DbUser;
import t3.utils.widgets.tabs.EditorTab;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.ItemHandler;

/**
 * Tab listing the users of a database with their roles, from which users are added, edited and
 * dropped.
 */
public class UsersTab extends ItemHandler implements EditorTab {

    private final TabOpener appWindow;
    private final Connection2 connection;
    private final String database;
    /** The user to select after the next load; null selects none. */
    private String selectedUser;

    private final Table table;
    private final List<DbUser> users = new ArrayList<>();

    public static UsersTab create(FocusableControl parent, TabOpener appWindow, Connection2 connection, String database, String user) {
        return new UsersTab(parent, appWindow, connection, database, user);
    }

    private UsersTab(Composite parent, TabOpener appWindow, Connection2 connection, String database, String user) {
        super(parent, SWT.NONE);
        this.appWindow = appWindow;
        this.connection = connection;
        this.database = database;
        this.selectedUser = user;
        setLayout(new GridLayout(1, false));

        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        addItem(toolBar, "Add User", IconName.Add, this::addUser);
        addItem(toolBar, "Edit User", IconName.Edit, this::editUser);
        addItem(toolBar, "Drop User", IconName.Delete, this::dropUser);
        addItem(toolBar, "Refresh", IconName.Refresh, this::refresh);

        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        column("User", 200);
        column("Database", 140);
        column("Roles", 480);
        table.addListener(SWT.DefaultSelection, e -> editUser());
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

    private MongoRoleManager roleManager() {
        return appWindow.getMongoService().getSettingsStore();
    }

    /** Reads the users of the database off the UI thread and lists them. */
    public void refresh() {
        if (isDisposed()) return;
        BackgroundTask.loadAsync(() -> roleManager().getUsers(connection, database),
                e -> getDisplay().asyncExec(() -> {
                    if (!isDisposed()) Dialogs.showError(getShell(), "Users", "Failed to list the users of " + database, e);
                }),
                loaded -> getDisplay().asyncExec(() -> {
                    if (!isDisposed()) show(loaded);
                }));
    }

    private void show(List<DbUser> loaded) {
        users.clear();
        users.addAll(loaded);
        table.removeAll();
        for (DbUser user : users) {
            List<String> roles = new ArrayList<>();
            for (DbRole role : user.getRoles()) {
                roles.add(role.getName() + "@" + role.getDatabase());
            }
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(new String[] { user.getName(), user.getDatabaseName(), String.join(", ", roles) });
            item.setData(user);
            if (user.getName().equals(selectedUser)) {
                table.setSelection(item);
            }
        }
        selectedUser = null;
    }

    private List<DbUser> getSelectedUsers() {
        List<DbUser> selected = new ArrayList<>();
        for (TableItem item : table.getSelection()) {
            selected.add((DbUser) item.getData());
        }
        return selected;
    }

    private void addUser() {
        UserDialog dialog = new UserDialog(getShell(), true, roleManager());
        dialog.setTarget(connection, database);
        if (dialog.open() == 0) {
            selectedUser = dialog.getUser().getName();
            refresh();
        }
    }

    private void editUser() {
        List<DbUser> selected = getSelectedUsers();
        if (selected.size() != 1) return;
        UserDialog dialog = new UserDialog(getShell(), false, roleManager());
        dialog.setTarget(connection, database);
        dialog.setUser(selected.get(0).copy());
        if (dialog.open() == 0) {
            selectedUser = dialog.getUser().getName();
            refresh();
        }
    }

    private void dropUser() {
        List<DbUser> selected = getSelectedUsers();
        if (selected.isEmpty()) return;
        String message = selected.size() == 1 ? "Drop user \"" + selected.get(0).getName() + "\"?" : "Drop " + selected.size() + " users?";
        if (!Dialogs.confirm(getShell(), "Drop User", message)) return;

        BackgroundTask.loadAsync(() -> {
            for (DbUser user : selected) {
                connection.getDatabase(database).runCommand(new Document("dropUser", user.getName()));
            }
            return selected.size();
        }, e -> getDisplay().asyncExec(() -> {
            Logger.warn(e, "Dropping users failed");
            if (isDisposed()) return;
            Dialogs.showError(getShell(), "Drop User", "Failed to drop the user", e);
            refresh();
        }), count -> getDisplay().asyncExec(this::refresh));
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
