/*
 * On any selection, hides the panel of the menu builder's app window; it only ever passes false.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowToggleListener extends SelectionAdapter {
	final MainMenuBuilder h;
	
	
	AppWindowToggleListener(MainMenuBuilder h) {				
		this.h = h;
	}
	
	
	@Override
    public void widgetSelected(final SelectionEvent e) {
		this.h.appWindow.setPanelVisible(false);
	}

}
