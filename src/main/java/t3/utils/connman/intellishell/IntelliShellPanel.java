package t3.utils.connman.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import t3.utils.shell.ShellConfig;
import t3.utils.shell.ShellLocator;
import t3.utils.shell.ShellSource;
import t3.utils.shell.ShellVersion;

/**
 * The IntelliShell page of the connection dialog: the mongo shell that this connection runs, and
 * the SSH tunnel host that the shell connects through.
 */
public class IntelliShellPanel extends Composite {
    private final Button bundledButton;
    private final Button onPathButton;
    private final Button customButton;
    private final Text pathText;
    private final Button browseButton;
    private final Button sshTunnelCheck;
    private final Text sshHostText;
    private final Spinner sshPortSpinner;
    private final Button sshPasswordCheck;

    public IntelliShellPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(3, false));
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        Label shellLabel = new Label(this, SWT.NONE);
        shellLabel.setText("mongo shell:");
        shellLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        bundledButton = radio("Use the bundled mongo shell");
        onPathButton = radio("Use the mongo shell found on the PATH");
        customButton = new Button(this, SWT.RADIO);
        customButton.setText("Use this mongo shell executable:");
        pathText = new Text(this, SWT.BORDER);
        pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        browseButton = new Button(this, SWT.PUSH);
        browseButton.setText("Browse...");
        browseButton.addListener(SWT.Selection, e -> {
            String path = new FileDialog(getShell(), SWT.OPEN).open();
            if (path != null) {
                pathText.setText(path);
            }
        });
        customButton.addListener(SWT.Selection, e -> updateEnabled());

        sshTunnelCheck = new Button(this, SWT.CHECK);
        sshTunnelCheck.setText("Connect the shell through an SSH tunnel");
        sshTunnelCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        sshTunnelCheck.addListener(SWT.Selection, e -> updateEnabled());
        new Label(this, SWT.NONE).setText("SSH host:");
        sshHostText = new Text(this, SWT.BORDER);
        sshHostText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        new Label(this, SWT.NONE).setText("SSH port:");
        sshPortSpinner = new Spinner(this, SWT.BORDER);
        sshPortSpinner.setValues(22, 1, 65535, 0, 1, 10);
        sshPortSpinner.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        sshPasswordCheck = new Button(this, SWT.CHECK);
        sshPasswordCheck.setText("Authenticate with the SSH password");
        sshPasswordCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        updateEnabled();
    }

    private Button radio(String text) {
        Button button = new Button(this, SWT.RADIO);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        return button;
    }

    private void updateEnabled() {
        pathText.setEnabled(customButton.getSelection());
        browseButton.setEnabled(customButton.getSelection());
        boolean tunnel = sshTunnelCheck.getSelection();
        sshHostText.setEnabled(tunnel);
        sshPortSpinner.setEnabled(tunnel);
        sshPasswordCheck.setEnabled(tunnel);
    }

    public ShellConfig getShellConfig() {
        if (customButton.getSelection()) {
            return ShellLocator.userSpecified(pathText.getText().trim());
        }
        return onPathButton.getSelection() ? ShellLocator.onPath() : ShellLocator.bundled();
    }

    public void setShellConfig(ShellConfig config) {
        ShellSource source = config == null ? ShellSource.BUNDLED : config.getSource();
        bundledButton.setSelection(source == ShellSource.BUNDLED);
        onPathButton.setSelection(source == ShellSource.ON_PATH);
        customButton.setSelection(source == ShellSource.USER_SPECIFIED);
        String path = config == null || source != ShellSource.USER_SPECIFIED ? null : config.getPath();
        pathText.setText(path == null ? "" : path);
        updateEnabled();
    }

    /** The version of the chosen shell. */
    public ShellVersion getShellVersion() {
        return getShellConfig().getShellVersion();
    }

    public boolean isSshTunnel() {
        return sshTunnelCheck.getSelection();
    }

    public void setSshTunnel(boolean tunnel) {
        sshTunnelCheck.setSelection(tunnel);
        updateEnabled();
    }

    public String getSshHost() {
        return sshHostText.getText().trim();
    }

    public void setSshHost(String host) {
        sshHostText.setText(host == null ? "" : host);
    }

    public int getSshPort() {
        return sshPortSpinner.getSelection();
    }

    public void setSshPort(int port) {
        sshPortSpinner.setSelection(port > 0 ? port : 22);
    }

    public boolean isSshPasswordUsed() {
        return sshPasswordCheck.getSelection();
    }

    public void setSshPasswordUsed(boolean used) {
        sshPasswordCheck.setSelection(used);
    }
}
