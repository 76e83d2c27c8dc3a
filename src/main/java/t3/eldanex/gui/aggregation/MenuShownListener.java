package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class MenuShownListener extends MenuAdapter {
	final ViewOptionsMenu owner;
	final Menu menu;

	MenuShownListener(ViewOptionsMenu owner, Menu menu) {
		this.owner = owner;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		/*
		 * whenever the menu is shown and already has items, add a separator
		 * before the new ones
		 */
		if (menu.getItems().length > 0) {
			new MenuItem(menu, SWT.SEPARATOR);
		}
		ViewOptionsMenu.appendItems(menu, owner.resultsView, owner.settings);
		// Reloads results so they reflect the settings shown in the menu.
		owner.resultsView.reloadResults();
	}
}
