package t3.utils.gui.dialogs.notifications;

import org.eclipse.swt.widgets.Composite;

/**
 * Distinct subclass so the footer can be told apart by type; it adds no behaviour.
 */
public class FooterPanel extends Composite {
	FooterPanel(Composite parent, int swtStyle) {
		super(parent, swtStyle);
	}
}
