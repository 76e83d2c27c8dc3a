package app.utils.gui;

import java.util.Optional;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * Switches a placeholder field between its placeholder and an editable value as the text control
 * gains and loses focus.
 */
class PlaceholderFocusListener implements FocusListener {
	final PlaceholderTextField owner;

	PlaceholderFocusListener(PlaceholderTextField owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Editing starts from an empty text instead of the placeholder.
		if (!owner.getValue().isPresent()) {
			owner.setValue(Optional.of(""));
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		// An empty text shows the placeholder again.
		if (owner.getValue().map(String::isEmpty).orElse(true)) {
			owner.setValue(Optional.empty());
		}
	}
}
