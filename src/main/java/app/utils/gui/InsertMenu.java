package app.utils.gui;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

import app.utils.actions.items.ActionBar;

/**
 * Adds an "Insert Date/Time" item to a menu that inserts the current date and time at the caret of
 * a text control.
 */
public class InsertMenu {
	private final Text target;

	public InsertMenu(Menu menu, Text target) {
		this.target = target;
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText("Insert Date/Time");
		item.addSelectionListener(new InsertDateTimeListener(this));
	}

	void insert(ActionBar kind) {
		if (target.isDisposed()) {
			return;
		}
		if (kind == ActionBar.DATETIME) {
			target.insert(LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
		}
	}
}
