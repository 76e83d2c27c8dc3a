/*
 * Forwards any selection on its widget to the holder's viewer as a refresh through onRefresh.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ProxySelectionListener extends SelectionAdapter {

	final CollectionPanelHolder holder;
	
	ProxySelectionListener(CollectionPanelHolder holder) {
		this.holder=holder;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se) {
		holder.viewer.onRefresh();
	}

}
