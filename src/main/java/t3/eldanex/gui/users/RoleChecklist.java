package t3.eldanex.gui.users;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.mongoauth.MongoRoleManager;
import t3.utils.mongoauth.model.DbRole;

/**
 * The labelled check list of a database's roles, built-in ones included, from which the user and
 * role dialogs grant roles.
 */
public class RoleChecklist {

    private final Table table;

    /** Adds the label and the list as one row of a two-column dialog area. */
    public RoleChecklist(Composite parent, String label, int heightHint, int widthHint) {
        Label rolesLabel = new Label(parent, SWT.NONE);
        rolesLabel.setText(label);
        rolesLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        table = new Table(parent, SWT.BORDER | SWT.CHECK | SWT.V_SCROLL);
        GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableData.heightHint = heightHint;
        tableData.widthHint = widthHint;
        table.setLayoutData(tableData);
    }

    public void setEnabled(boolean enabled) {
        table.setEnabled(enabled);
    }

    /**
     * Lists the roles of the database and the built-in ones, checking those granted; the role
     * named by skipped (name@database), if any, is left out.
     */
    public void load(MongoRoleManager roleManager, Connection2 connection, String database, List<DbRole> granted, String skipped) {
        List<DbRole> available = new ArrayList<>();
        try {
            available.addAll(roleManager.fetchRoles(connection, database, true, false));
        } catch (Exception e) {
            Logger.warn(e, "Could not list the roles of " + database);
        }
        List<String> grantedKeys = new ArrayList<>();
        for (DbRole role : granted) {
            grantedKeys.add(key(role));
        }
        for (DbRole role : available) {
            String key = key(role);
            if (key.equals(skipped)) {
                continue;
            }
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(key);
            item.setData(role);
            item.setChecked(grantedKeys.contains(key));
        }
    }

    /** The checked roles. */
    public List<DbRole> getChecked() {
        List<DbRole> checked = new ArrayList<>();
        for (TableItem item : table.getItems()) {
            if (item.getChecked()) {
                checked.add((DbRole) item.getData());
            }
        }
        return checked;
    }

    /** How the list names a role: name@database. */
    public static String key(DbRole role) {
        return role.getName() + "@" + role.getDatabase();
    }
}
