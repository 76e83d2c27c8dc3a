package t3.eldanex.gui.users.roles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection2;
import t3.eldanex.gui.users.RoleChecklist;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.mongoauth.MongoRoleManager;
import t3.utils.mongoauth.model.ActionName;
import t3.utils.mongoauth.model.DbResource;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongoauth.model.PrivilegeInfo;

/**
 * Adds, edits or shows a role: its name, the roles it inherits and its privileges. In the add and
 * edit modes a privilege is added from its resource and the checked actions, OK creates or updates
 * the role on the server, and the dialog closes once that succeeded; a view-only role shows its
 * fields read-only.
 */
public class RoleDialog extends Dialog {

    private final MongoRoleManager roleManager;
    private final RoleDialogMode mode;
    private Connection2 connection;
    private DbRole role;

    private Text nameText;
    private RoleChecklist roles;
    private org.eclipse.swt.widgets.List privilegesList;
    private final List<PrivilegeInfo> privileges = new ArrayList<>();
    private Text privilegeDatabaseText;
    private Text privilegeCollectionText;
    private Table actionsTable;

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
        privilegesList = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        GridData privilegesData = new GridData(SWT.FILL, SWT.FILL, true, true);
        privilegesData.heightHint = 120;
        privilegesList.setLayoutData(privilegesData);
        privileges.addAll(role.getPrivileges());
        privileges.forEach(privilege -> privilegesList.add(describePrivilege(privilege)));
        if (editable) {
            createPrivilegeFields(area);
        }

        // the role cannot inherit itself
        roles.load(roleManager, connection, role.getDatabase(), role.getRoles(), RoleChecklist.key(role));
        return area;
    }

    private static String describePrivilege(PrivilegeInfo privilege) {
        List<String> actions = new ArrayList<>();
        for (ActionName action : privilege.getActions()) {
            actions.add(action.getName());
        }
        return privilege.getResource() + ": " + String.join(", ", actions);
    }

    /** The resource (database, collection) and the actions the server offers for a new privilege. */
    private void createPrivilegeFields(Composite area) {
        new Label(area, SWT.NONE).setText("Resource:");
        Composite resource = new Composite(area, SWT.NONE);
        GridLayout resourceLayout = new GridLayout(4, false);
        resourceLayout.marginWidth = 0;
        resourceLayout.marginHeight = 0;
        resource.setLayout(resourceLayout);
        resource.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(resource, SWT.NONE).setText("Database:");
        privilegeDatabaseText = new Text(resource, SWT.BORDER);
        privilegeDatabaseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        privilegeDatabaseText.setText(StringUtils.defaultString(role.getDatabase()));
        new Label(resource, SWT.NONE).setText("Collection:");
        privilegeCollectionText = new Text(resource, SWT.BORDER);
        privilegeCollectionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label actionsLabel = new Label(area, SWT.NONE);
        actionsLabel.setText("Actions:");
        actionsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        actionsTable = new Table(area, SWT.BORDER | SWT.CHECK | SWT.V_SCROLL);
        GridData actionsData = new GridData(SWT.FILL, SWT.FILL, true, true);
        actionsData.heightHint = 160;
        actionsData.widthHint = 380;
        actionsTable.setLayoutData(actionsData);
        new TableColumn(actionsTable, SWT.NONE);
        new TableColumn(actionsTable, SWT.NONE);
        List<ActionName> available = new ArrayList<>(roleManager.getAvailablePrivileges(connection));
        available.sort(Comparator.comparing(ActionName::getName));
        for (ActionName action : available) {
            TableItem item = new TableItem(actionsTable, SWT.NONE);
            item.setText(new String[] { action.getName(), StringUtils.defaultString(action.getDescription()) });
            item.setData(action);
        }
        for (TableColumn column : actionsTable.getColumns()) {
            column.pack();
        }

        new Label(area, SWT.NONE);
        Composite buttons = new Composite(area, SWT.NONE);
        buttons.setLayout(new RowLayout());
        Button addButton = new Button(buttons, SWT.PUSH);
        addButton.setText("Add Privilege");
        addButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> addPrivilege()));
        Button removeButton = new Button(buttons, SWT.PUSH);
        removeButton.setText("Remove Privilege");
        removeButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> removePrivileges()));
    }

    private void addPrivilege() {
        List<ActionName> actions = new ArrayList<>();
        for (TableItem item : actionsTable.getItems()) {
            if (item.getChecked()) {
                actions.add((ActionName) item.getData());
            }
        }
        if (actions.isEmpty()) {
            Dialogs.showError(getShell(), "Role", "Check the actions of the privilege.");
            return;
        }
        PrivilegeInfo privilege = new PrivilegeInfo(DbResource.of(privilegeDatabaseText.getText().trim(), privilegeCollectionText.getText().trim()));
        privilege.setActions(actions);
        privileges.add(privilege);
        privilegesList.add(describePrivilege(privilege));
        for (TableItem item : actionsTable.getItems()) {
            item.setChecked(false);
        }
    }

    private void removePrivileges() {
        int[] selected = privilegesList.getSelectionIndices();
        Arrays.sort(selected);
        for (int i = selected.length - 1; i >= 0; i--) {
            privileges.remove(selected[i]);
        }
        privilegesList.remove(selected);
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
        List<DbRole> oldRoles = new ArrayList<>(role.getRoles());
        List<PrivilegeInfo> oldPrivileges = new ArrayList<>(role.getPrivileges());
        role.getRoles().clear();
        role.getRoles().addAll(roles.getChecked());
        role.getPrivileges().clear();
        role.getPrivileges().addAll(privileges);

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
                    role.getRoles().clear();
                    role.getRoles().addAll(oldRoles);
                    role.getPrivileges().clear();
                    role.getPrivileges().addAll(oldPrivileges);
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
