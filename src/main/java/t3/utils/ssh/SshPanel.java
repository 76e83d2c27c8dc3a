package t3.utils.ssh;

import java.util.stream.Stream;

import org.eclipse.swt.widgets.Composite;

import app.utils.gui.FormField;
import app.utils.ssh.SshConfig;
import app.utils.ssh.SshConfigEditor;

/**
 * The SSH tunnel page of the connection dialog: edits a copy of the connection's SSH settings,
 * which readFields brings up to date with what the user entered.
 */
public class SshPanel extends SshConfigEditor {

    public SshPanel(Composite parent) {
        super(parent);
    }

    /** Writes every field back into the loaded settings. */
    public void readFields() {
        Stream.of(tunnelCheck, addressInput, userInput, authModeInput, passwordInput, passphraseInput,
                privateKeyInput, notProtectedCheck).forEach(FormField::commitValue);
    }
}
