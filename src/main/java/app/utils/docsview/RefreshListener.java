/*
 * Selection listener that refreshes the docs view each time its widget is selected, ignoring the
 * event's details.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class RefreshListener extends SelectionAdapter {

	private final DocsViewBase view;

	public RefreshListener(DocsViewBase view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.refresh();
	}
}
