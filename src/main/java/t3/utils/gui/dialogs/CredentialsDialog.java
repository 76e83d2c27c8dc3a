package t3.utils.gui.dialogs;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.CollectionNames;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Asks for the credentials of a connection that has none stored: user name and password, or only
 * the passphrase of a client certificate.
 */
public class CredentialsDialog extends BaseDialog {
    private final String message;
    private final CollectionNames connection;
    private final AuthType authType;
    private Text usernameText;
    private Text passwordText;
    private String username;
    private char[] password;

    public CredentialsDialog(Shell parent, String title, String message, CollectionNames connection, AuthType authType) {
        super(parent, false);
        this.message = message;
        this.connection = connection;
        this.authType = authType;
        setDialogTitle(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(GridLayoutBuilder.create().numColumns(2).margins(10, 10).spacing(5, 5).build());

        Label messageLabel = new Label(area, SWT.WRAP);
        messageLabel.setText(message);
        messageLabel.setLayoutData(GridDataBuilder.create().span(2, 1).grab(true, false).hint(400, SWT.DEFAULT).build());

        if (authType != AuthType.CLIENT_CERTIFICATE) {
            new Label(area, SWT.NONE).setText(authType == AuthType.MONGODB_AWS ? "Access key ID:" : "User name:");
            usernameText = new Text(area, SWT.BORDER);
            usernameText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            if (connection.getUsername() != null) {
                usernameText.setText(connection.getUsername());
            }
        }
        new Label(area, SWT.NONE).setText(authType == AuthType.CLIENT_CERTIFICATE ? "Passphrase:"
                : authType == AuthType.MONGODB_AWS ? "Secret access key:" : "Password:");
        passwordText = new Text(area, SWT.BORDER | SWT.PASSWORD);
        passwordText.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        if (usernameText != null && usernameText.getText().isEmpty()) {
            usernameText.setFocus();
        } else {
            passwordText.setFocus();
        }
        return area;
    }

    @Override
    protected void okPressed() {
        username = usernameText == null ? null : usernameText.getText().trim();
        password = passwordText.getTextChars();
        super.okPressed();
    }

    public String getUsername() {
        return username;
    }

    public char[] getPassword() {
        return password;
    }

    /** Overwrites the entered password in memory. */
    public void clearPassword() {
        if (password != null) {
            Arrays.fill(password, '\0');
        }
    }
}
