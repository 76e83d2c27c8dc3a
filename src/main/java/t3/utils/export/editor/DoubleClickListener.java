/*
 * Passes a mouse double-click on the widget it is attached to straight to the export panel's
 * onDoubleClick handler.
 */
package t3.utils.export.editor;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {

	final AbstractExportPanel panel;

	DoubleClickListener(AbstractExportPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		panel.onDoubleClick();
	}
}
