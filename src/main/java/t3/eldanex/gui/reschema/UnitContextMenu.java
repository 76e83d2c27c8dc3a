package t3.eldanex.gui.reschema;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The context menu of a unit editor's target tree; its item brings the reschema view with the list
 * of units to the front.
 */
class UnitContextMenu {
	final ReschemaView target;

	UnitContextMenu(ReschemaView target, Control control) {
		this.target = target;
		Menu menu = new Menu(control);
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText("Show reschema units");
		item.addSelectionListener(new FieldActionSelectionAdapter(this));
		control.setMenu(menu);
	}
}
