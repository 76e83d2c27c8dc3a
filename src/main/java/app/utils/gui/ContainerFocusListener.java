package app.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Passes focus that lands on the placeholder field's composite on to its text control.
 */
class ContainerFocusListener extends FocusAdapter {
	final PlaceholderTextField owner;

	ContainerFocusListener(PlaceholderTextField owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		owner.textControl.setFocus();
	}
}
