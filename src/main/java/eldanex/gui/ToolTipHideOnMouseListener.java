/*
 * A mouse press hides the tooltip's popup shell at once and disposes it 100 ms later on the UI
 * thread; a popup already disposed is ignored.
 */
package eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Shell;

class ToolTipHideOnMouseListener extends MouseAdapter {

	final ToolTipPopup t;

	final Shell shell;

	ToolTipHideOnMouseListener(ToolTipPopup toolTip, Shell aShell) {
		t = toolTip;
		shell = aShell;
	}

	@Override
	public void mouseDown(MouseEvent mouseEvent) {

		if (t.popupShell.isDisposed()) return;

		t.popupShell.setVisible(false);

		shell.getDisplay().timerExec(100, t.popupShell::dispose);
	}
};
