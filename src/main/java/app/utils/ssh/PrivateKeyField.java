package app.utils.ssh;

import java.io.File;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.FieldController;
import app.utils.gui.FilePathField;

/**
 * The private key path of the SSH tunnel form; its browse dialog starts in the user's .ssh folder.
 */
class PrivateKeyField extends FilePathField {

	final SshConfigEditor editor;

	PrivateKeyField(SshConfigEditor editor, Composite parent, FieldController field, Supplier configSupplier) {
		this.editor = editor;
		super(parent, field, configSupplier);
	}

	@Override
	protected String openFileDialog(Shell shell) {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setText("Select Private Key");
		File sshDir = new File(System.getProperty("user.home"), ".ssh");
		if (sshDir.isDirectory()) {
			dialog.setFilterPath(sshDir.getAbsolutePath());
		}
		return dialog.open();
	}
}
