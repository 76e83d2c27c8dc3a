package app.utils.gui;

import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;

/**
 * Rebuilds the clipboard text control's context menu each time it is requested, so that item
 * enablement follows the current selection.
 */
class MenuDetectHandler implements MenuDetectListener {
	final ClipboardTextControl owner;

	MenuDetectHandler(ClipboardTextControl owner) {
		this.owner = owner;
	}

	@Override
	public void menuDetected(MenuDetectEvent e) {
		owner.rebuildMenu();
	}
}
