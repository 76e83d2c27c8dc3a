package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

// Keep the button in sync with the selection.
class SelectionEnabledListener extends SelectionAdapter {
	final CompareTable	pane;

	SelectionEnabledListener( CompareTable panel ) {

		this.pane = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {

		// Enable the button if some rows are selected
		TableItem[] selection = pane.table.getSelection();
		// Enabled only for a non-empty row selection; the null check guards the array.
		pane.actionButton.setEnabled( selection != null && selection.length > 0 );
	}
}
