/*
 * Selection listener that calls the docs view's editValue each time its widget is selected; the
 * event itself is not inspected.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ItemActionListener2 extends SelectionAdapter {

	private final DocsViewBase view;

	public ItemActionListener2(DocsViewBase view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.editValue();
	}

}
