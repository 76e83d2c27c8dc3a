package t3.eldanex.gui.users;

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
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.mongoauth.MongoRoleManager;
import t3.utils.mongoauth.model.DbUser;

/**
 * Adds a user to a database or edits one: its name, password and roles. OK creates or updates the
 * user on the server and the dialog closes only when that succeeded.
 */
public class UserDialog extends Dialog {

    private final boolean isNew;
    private final MongoRoleManager roleManager;
    private Connection2 connection;
    private String database;
    private DbUser user;

    private Text nameText;
    private Text passwordText;
    private Text confirmText;
    private RoleChecklist roles;

    public UserDialog(Shell parentShell, boolean isNew, MongoRoleManager roleManager) {
        super(parentShell);
        this.isNew = isNew;
        this.roleManager = roleManager;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /** The connection and database that the user belongs to. */
    public void setTarget(Connection2 connection, String database) {
        this.connection = connection;
        this.database = database;
    }

    public void setUser(DbUser user) {
        this.user = user;
    }

    /** The user as entered, after OK. */
    public DbUser getUser() {
        return user;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText((isNew ? "Add User to " : "Edit User of ") + database);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));

        nameText = field(area, "User name:", SWT.BORDER);
        nameText.setEditable(isNew);
        passwordText = field(area, isNew ? "Password:" : "New password:", SWT.BORDER | SWT.PASSWORD);
        confirmText = field(area, "Confirm password:", SWT.BORDER | SWT.PASSWORD);

        roles = new RoleChecklist(area, "Roles:", 220, 360);

        if (null != user) {
            nameText.setText(StringUtils.defaultString(user.getName()));
        }
        roles.load(roleManager, connection, database, null == user ? List.of() : user.getRoles(), null);
        return area;
    }

    private Text field(Composite parent, String label, int style) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, style);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return text;
    }

    @Override
    protected void okPressed() {
        String name = nameText.getText().trim();
        String password = passwordText.getText();
        if (name.isEmpty()) {
            Dialogs.showError(getShell(), "User", "Enter a user name.");
            return;
        }
        if (!password.equals(confirmText.getText())) {
            Dialogs.showError(getShell(), "User", "The passwords do not match.");
            return;
        }
        if (isNew && password.isEmpty()) {
            Dialogs.showError(getShell(), "User", "Enter a password.");
            return;
        }

        DbUser edited = new DbUser(name, database);
        edited.setPassword(password.isEmpty() ? null : password);
        edited.setCustomData(null != user ? user.getCustomData() : new Collection2());
        edited.setRoles(roles.getChecked());

        Exception[] failure = new Exception[1];
        BusyIndicator.showWhile(getShell().getDisplay(), () -> {
            try {
                if (isNew) {
                    roleManager.addUserTo(connection, database, edited);
                } else {
                    roleManager.updateUserOn(connection, database, edited);
                }
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (null != failure[0]) {
            Logger.warn(failure[0], "Saving user " + name + " failed");
            Dialogs.showError(getShell(), isNew ? "Add User" : "Edit User", "Failed to save user \"" + name + "\"", failure[0]);
            return;
        }
        user = edited;
        super.okPressed();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, isNew ? "Add User" : "Save", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
}
