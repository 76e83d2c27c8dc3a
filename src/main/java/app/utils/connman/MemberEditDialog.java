package app.utils.connman;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.errors.ConnectOptions;
import t3.utils.gui.dialogs.BaseDialog;

/**
 * Edits the host and port of one replica set member or sharded cluster host of the connection dialog.
 */
class MemberEditDialog extends BaseDialog {

    private static final int DEFAULT_PORT = 27017;

    private ConnectOptions member;
    private Text hostText;
    private Text portText;

    MemberEditDialog(Shell parent) {
        super(parent, false);
    }

    void setMember(ConnectOptions member) {
        this.member = member;
    }

    /**
     * The entered server once the dialog was closed with OK, otherwise the one it was opened with.
     */
    ConnectOptions getMember() {
        return member;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(2, false));

        new Label(container, SWT.NONE).setText("Server:");
        hostText = new Text(container, SWT.BORDER);
        final GridData hostData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        hostData.widthHint = 250;
        hostText.setLayoutData(hostData);

        new Label(container, SWT.NONE).setText("Port:");
        portText = new Text(container, SWT.BORDER);
        portText.setTextLimit(5);
        portText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        hostText.setText(member == null ? "localhost" : member.getHost());
        portText.setText(String.valueOf(member == null ? DEFAULT_PORT : member.getPort()));
        return container;
    }

    @Override
    protected void okPressed() {
        final String host = hostText.getText().strip();
        final int port;
        try {
            port = Integer.parseInt(portText.getText().strip());
        } catch (NumberFormatException e) {
            MessageDialog.openInformation(getShell(), "Server", "Please enter a port number between 1 and 65535.");
            return;
        }
        if (host.isEmpty() || port < 1 || port > 65535) {
            MessageDialog.openInformation(getShell(), "Server", "Please enter a server name and a port number between 1 and 65535.");
            return;
        }
        member = new ConnectOptions(host, port);
        super.okPressed();
    }
}
