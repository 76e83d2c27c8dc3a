/*
 * Selection handler that opens the preferences dialog on the profile and license category,
 * parented to the host shell taken from the menu builder it holds.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.preferences.PreferencesOpener;
import t3.utils.gui.highlight.PreferenceCategoryType;

class ProfileLicenseListener extends SelectionAdapter {
	final MainMenuBuilder window;

	ProfileLicenseListener(MainMenuBuilder window) {
		this.window = window;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		PreferencesOpener.open(window.host.getShell(), PreferenceCategoryType.PROFILE_AND_LICENSE);
	}
}
