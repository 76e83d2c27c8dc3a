package t3.utils.export.importer;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.controls.ConnectionSelector;

/**
 * The connection field of a {@link CollectionSelectionDialog}.
 */
class AppHolder extends ConnectionSelector {

	final CollectionSelectionDialog dialog;

	AppHolder(CollectionSelectionDialog dialog, Composite parent, Runnable onConnect, String placeholder, Image icon) {
		super(parent, onConnect, placeholder, icon);
		this.dialog = dialog;
	}
}
