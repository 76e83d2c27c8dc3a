/*
 * Typed composite that holds the action-link row of a notification dialog.
 */
package t3.utils.gui.dialogs.notifications;

import org.eclipse.swt.widgets.Composite;

public class ActionPanel extends Composite {
	ActionPanel(Composite parent, int swtStyle) {
		super(parent, swtStyle);
	}
}
