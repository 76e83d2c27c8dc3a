/*
 * On selection, marks the tab's placement as TOP_LEVEL_TAB before openTab runs, then opens it with
 * its title, key and data.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusArea;

class ShowTopLevelTabListener extends SelectionAdapter {

	final CollectionTab t;

	ShowTopLevelTabListener(CollectionTab tabHost) {
		t = tabHost;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent) {

		t.tabPlacement = FocusArea.TOP_LEVEL_TAB;

		t.getTabManager().openTab(t.getTabTitle(), t.tabKey, t.tabData);
	}
};
