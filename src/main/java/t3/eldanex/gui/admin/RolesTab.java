package t3.eldanex.gui.admin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

import app.utils.connman.Connection2;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.users.roles.RoleDialog;
import t3.eldanex.gui.users.roles.RoleDialogMode;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconName;
import t3.utils.mongoauth.MongoRoleManager;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongoauth.model.RoleType;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.TabWidgets;

/**
 * Tab listing the roles of a database, built-in and user-defined, with the roles they inherit;
 * user-defined roles are added, edited and dropped here, built-in ones can be viewed.
 */
public class RolesTab extends DatabaseTableTab {

    private final MongoRoleManager roleManager;
    /** The role to select after the next load; null selects none. */
    private String selectedRole;

    public static RolesTab create(FocusableControl parent, TabOpener appWindow, Connection2 connection, MongoRoleManager roleManager,
            String database, String role) {
        return new RolesTab(parent, appWindow, connection, roleManager, database, role);
    }

    private RolesTab(Composite parent, TabOpener appWindow, Connection2 connection, MongoRoleManager roleManager,
            String database, String role) {
        super(parent, connection, database);
        this.roleManager = roleManager;
        this.selectedRole = role;

        TabWidgets.addItem(toolBar, "Add Role", IconName.Add, this::addRole);
        TabWidgets.addItem(toolBar, "Edit Role", IconName.Edit, this::editRole);
        TabWidgets.addItem(toolBar, "Drop Role", IconName.Delete, this::dropRole);
        TabWidgets.addItem(toolBar, "Refresh", IconName.Refresh, this::refresh);

        TabWidgets.addColumn(table, "Role", 200);
        TabWidgets.addColumn(table, "Database", 140);
        TabWidgets.addColumn(table, "Type", 100);
        TabWidgets.addColumn(table, "Inherited roles", 420);
        table.addListener(SWT.DefaultSelection, e -> editRole());
    }

    /** Reads the roles of the database, with their privileges, off the UI thread and lists them. */
    public void refresh() {
        if (isDisposed()) return;
        TabWidgets.loadAsync(this, () -> roleManager.fetchRoles(connection, database, true, true),
                "Roles", "Failed to list the roles of " + database, this::show);
    }

    private void show(List<DbRole> roles) {
        table.removeAll();
        for (DbRole role : roles) {
            List<String> inherited = new ArrayList<>();
            for (DbRole parent : role.getRoles()) {
                inherited.add(parent.getName() + "@" + parent.getDatabase());
            }
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(new String[] { role.getName(), role.getDatabase(), String.valueOf(role.getType()), String.join(", ", inherited) });
            item.setData(role);
            if (role.getName().equals(selectedRole)) {
                table.setSelection(item);
            }
        }
        selectedRole = null;
    }

    private void addRole() {
        RoleDialog dialog = new RoleDialog(getShell(), roleManager, RoleDialogMode.ADD_NEW_2_6);
        dialog.setConnection(connection);
        DbRole role = new DbRole("", database);
        role.setType(RoleType.USER);
        dialog.setRole(role);
        if (dialog.open() == Window.OK) {
            selectedRole = dialog.getRole().getName();
            refresh();
        }
    }

    /** Edits a user-defined role; a built-in role opens view-only. */
    private void editRole() {
        List<DbRole> selected = TabWidgets.getSelectedData(table, DbRole.class);
        if (selected.size() != 1) return;
        DbRole role = selected.get(0);
        RoleDialogMode mode = RoleType.USER.equals(role.getType()) ? RoleDialogMode.EDIT_2_6 : RoleDialogMode.VIEW_2_6;
        RoleDialog dialog = new RoleDialog(getShell(), roleManager, mode);
        dialog.setConnection(connection);
        dialog.setRole(role);
        if (dialog.open() == Window.OK && mode == RoleDialogMode.EDIT_2_6) {
            selectedRole = role.getName();
            refresh();
        }
    }

    private void dropRole() {
        List<DbRole> selected = TabWidgets.getSelectedData(table, DbRole.class);
        selected.removeIf(role -> !RoleType.USER.equals(role.getType()));
        if (selected.isEmpty()) {
            Dialogs.showInfo(getShell(), "Drop Role", "Built-in roles cannot be dropped.");
            return;
        }
        String message = selected.size() == 1 ? "Drop role \"" + selected.get(0).getName() + "\"?" : "Drop " + selected.size() + " roles?";
        if (!Dialogs.confirm(getShell(), "Drop Role", message)) return;

        TabWidgets.changeAsync(this, () -> {
            for (DbRole role : selected) {
                roleManager.dropRole(connection, role);
            }
            return selected.size();
        }, "Drop Role", "Failed to drop the role", this::refresh);
    }
}
