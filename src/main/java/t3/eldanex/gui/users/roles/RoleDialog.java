package t3.eldanex.gui.users.roles;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection2;
import t3.eldanex.gui.users.RoleChecklist;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.mongoauth.MongoRoleManager;
import t3.utils.mongoauth.model.ActionName;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongoauth.model.PrivilegeInfo;

/**
 * Adds, edits or shows a role: its name, the roles it inherits and its privileges. In the add and
 * edit modes OK creates or updates the role on the server, and the dialog closes once that
 * succeeded; a view-only role shows its fields read-only.
 */
public class RoleDialog extends Dialog {

    private final MongoRoleManager roleManager;
    private final RoleDialogMode mode;
    private Connection2 connection;
    private DbRole role;

    private Text nameText;
    private RoleChecklist roles;
    private Text privilegesText;

    public RoleDialog(Shell parentShell, MongoRoleManager roleManager, RoleDialogMode mode) {
        super(parentShell);
        this.roleManager = roleManager;
        this.mode = mode;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public void setConnection(Connection2 connection) {
        this.connection = connection;
    }

    public void setRole(DbRole role) {
        this.role = role;
    }

    public DbRole getRole() {
        return role;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        String database = null == role ? "" : role.getDatabase();
        shell.setText(switch (mode) {
            case ADD_NEW_2_6 -> "Add Role to " + database;
            case EDIT_2_6 -> "Edit Role";
            case VIEW_2_6 -> "View Role";
        });
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        boolean editable = mode != RoleDialogMode.VIEW_2_6;

        new Label(area, SWT.NONE).setText("Role name:");
        nameText = new Text(area, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nameText.setText(StringUtils.defaultString(role.getName()));
        nameText.setEditable(mode == RoleDialogMode.ADD_NEW_2_6);

        new Label(area, SWT.NONE).setText("Database:");
        new Label(area, SWT.NONE).setText(StringUtils.defaultString(role.getDatabase()));

        roles = new RoleChecklist(area, "Inherited roles:", 160, 380);
        roles.setEnabled(editable);

        Label privilegesLabel = new Label(area, SWT.NONE);
        privilegesLabel.setText("Privileges:");
        privilegesLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        privilegesText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
        GridData privilegesData = new GridData(SWT.FILL, SWT.FILL, true, true);
        privilegesData.heightHint = 120;
        privilegesText.setLayoutData(privilegesData);
        privilegesText.setText(describePrivileges(role.getPrivileges()));

        // the role cannot inherit itself
        roles.load(roleManager, connection, role.getDatabase(), role.getRoles(), RoleChecklist.key(role));
        return area;
    }

    private static String describePrivileges(List<PrivilegeInfo> privileges) {
        StringBuilder text = new StringBuilder();
        for (PrivilegeInfo privilege : privileges) {
            List<String> actions = new ArrayList<>();
            for (ActionName action : privilege.getActions()) {
                actions.add(action.getName());
            }
            text.append(privilege.getResource()).append(": ").append(String.join(", ", actions)).append('\n');
        }
        return text.toString();
    }

    @Override
    protected void okPressed() {
        if (mode == RoleDialogMode.VIEW_2_6) {
            super.okPressed();
            return;
        }
        String name = nameText.getText().trim();
        if (name.isEmpty()) {
            Dialogs.showError(getShell(), "Role", "Enter a role name.");
            return;
        }
        role.setName(name);
        role.getRoles().clear();
        role.getRoles().addAll(roles.getChecked());

        if (mode == RoleDialogMode.ADD_NEW_2_6) {
            Exception[] failure = new Exception[1];
            BusyIndicator.showWhile(getShell().getDisplay(), () -> {
                try {
                    roleManager.assignRole(connection, role);
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            if (null != failure[0]) {
                Dialogs.showError(getShell(), "Add Role", "Failed to add role \"" + name + "\"", failure[0]);
                return;
            }
            super.okPressed();
            return;
        }

        getButton(IDialogConstants.OK_ID).setEnabled(false);
        roleManager.updateRole(connection, role,
                updated -> {
                    if (null != getShell() && !getShell().isDisposed()) {
                        super.okPressed();
                    }
                },
                (updated, failure) -> {
                    if (null != getShell() && !getShell().isDisposed()) {
                        getButton(IDialogConstants.OK_ID).setEnabled(true);
                        Dialogs.showError(getShell(), "Edit Role", "Failed to update role \"" + name + "\"", (Throwable) failure);
                    }
                },
                null);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (mode == RoleDialogMode.VIEW_2_6) {
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
            return;
        }
        createButton(parent, IDialogConstants.OK_ID, mode == RoleDialogMode.ADD_NEW_2_6 ? "Add Role" : "Save", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
}
