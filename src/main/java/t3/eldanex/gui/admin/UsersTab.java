package t3.eldanex.gui.admin;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

import app.utils.connman.Connection2;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.users.UserDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconName;
import t3.utils.mongoauth.MongoRoleManager;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongoauth.model.DbUser;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.TabWidgets;

/**
 * Tab listing the users of a database with their roles, from which users are added, edited and
 * dropped.
 */
public class UsersTab extends DatabaseTableTab {

    private final TabOpener appWindow;
    /** The user to select after the next load; null selects none. */
    private String selectedUser;

    private final List<DbUser> users = new ArrayList<>();

    public static UsersTab create(FocusableControl parent, TabOpener appWindow, Connection2 connection, String database, String user) {
        return new UsersTab(parent, appWindow, connection, database, user);
    }

    private UsersTab(Composite parent, TabOpener appWindow, Connection2 connection, String database, String user) {
        super(parent, connection, database);
        this.appWindow = appWindow;
        this.selectedUser = user;

        TabWidgets.addItem(toolBar, "Add User", IconName.Add, this::addUser);
        TabWidgets.addItem(toolBar, "Edit User", IconName.Edit, this::editUser);
        TabWidgets.addItem(toolBar, "Drop User", IconName.Delete, this::dropUser);
        TabWidgets.addItem(toolBar, "Refresh", IconName.Refresh, this::refresh);

        TabWidgets.addColumn(table, "User", 200);
        TabWidgets.addColumn(table, "Database", 140);
        TabWidgets.addColumn(table, "Roles", 480);
        table.addListener(SWT.DefaultSelection, e -> editUser());
    }

    private MongoRoleManager roleManager() {
        return appWindow.getMongoService().getSettingsStore();
    }

    /** Reads the users of the database off the UI thread and lists them. */
    public void refresh() {
        if (isDisposed()) return;
        TabWidgets.loadAsync(this, () -> roleManager().getUsers(connection, database),
                "Users", "Failed to list the users of " + database, this::show);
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

    private void addUser() {
        UserDialog dialog = new UserDialog(getShell(), true, roleManager());
        dialog.setTarget(connection, database);
        if (dialog.open() == Window.OK) {
            selectedUser = dialog.getUser().getName();
            refresh();
        }
    }

    private void editUser() {
        List<DbUser> selected = TabWidgets.getSelectedData(table, DbUser.class);
        if (selected.size() != 1) return;
        UserDialog dialog = new UserDialog(getShell(), false, roleManager());
        dialog.setTarget(connection, database);
        dialog.setUser(selected.get(0).copy());
        if (dialog.open() == Window.OK) {
            selectedUser = dialog.getUser().getName();
            refresh();
        }
    }

    private void dropUser() {
        List<DbUser> selected = TabWidgets.getSelectedData(table, DbUser.class);
        if (selected.isEmpty()) return;
        String message = selected.size() == 1 ? "Drop user \"" + selected.get(0).getName() + "\"?" : "Drop " + selected.size() + " users?";
        if (!Dialogs.confirm(getShell(), "Drop User", message)) return;

        TabWidgets.changeAsync(this, () -> {
            for (DbUser user : selected) {
                connection.getDatabase(database).runCommand(new Document("dropUser", user.getName()));
            }
            return selected.size();
        }, "Drop User", "Failed to drop the user", this::refresh);
    }
}
