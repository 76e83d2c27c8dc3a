/*
 * Selection listener that makes the array document view copy its selected documents each time its
 * widget is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ProviderActionListener extends SelectionAdapter {
	
	private final ArrayDocumentView provider;

	ProviderActionListener(ArrayDocumentView provider) {
		this.provider = provider;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		provider.copySelectedDocuments();
	}
}
