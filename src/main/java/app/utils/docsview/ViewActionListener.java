/*
 * Selection listener that makes the docs view show all embedded fields each time its widget is
 * selected.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ViewActionListener extends SelectionAdapter {
	
	private final DocsViewBase view;

	public ViewActionListener(DocsViewBase view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		view.showAllEmbeddedFields();
	}
}
