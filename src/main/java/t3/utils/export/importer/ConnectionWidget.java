package t3.utils.export.importer;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.controls.ConnectionSelector;

/**
 * The connection field of a {@link ConnectionPicker}.
 */
class ConnectionWidget extends ConnectionSelector {

	final ConnectionPicker picker;

	ConnectionWidget(ConnectionPicker picker, Composite parent, Runnable onConnect, String placeholder, Image icon) {
		super(parent, onConnect, placeholder, icon);
		this.picker = picker;
	}
}
