/*
 * Removes one entry row from the security page by disposing its composite, tells the page that an
 * entry was removed, and then relays out the page.
 */
package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class RemoveContainerListener extends SelectionAdapter {

	RemoveContainerListener(SecurityPage page, Composite container) {
		this.parent = page;
		this.container = container;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		container.dispose();
		parent.onEntryRemoved();
		// The layout runs after the dispose, so the removed row no longer takes up space.
		parent.pageComposite.layout(true, true);
	}
	
	final Composite container;
	final SecurityPage parent;
}
