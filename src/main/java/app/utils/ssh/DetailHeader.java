package app.utils.ssh;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.FieldController;
import app.utils.gui.EnumLabelField;

/**
 * The SSH authentication mode choice of the SSH tunnel form; the editor shows the password or the
 * private key fields after it.
 */
class DetailHeader extends EnumLabelField<SshAuthMode> {

	final SshConfigEditor editor;

	DetailHeader(SshConfigEditor editor, Composite parent, FieldController field, Supplier configSupplier) {
		this.editor = editor;
		super(parent, field, configSupplier);
	}
}
