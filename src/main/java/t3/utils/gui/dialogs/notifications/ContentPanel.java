/*
 * Typed composite that holds the icon, title and message area of a notification dialog.
 */
package t3.utils.gui.dialogs.notifications;

import org.eclipse.swt.widgets.Composite;

public class ContentPanel extends Composite {
	ContentPanel(Composite parent, int swtStyle) {
		super(parent, swtStyle);
	}
}
