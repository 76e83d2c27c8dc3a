/*
 * Empty placeholder preference page created without a parent. It builds no controls and loads
 * nothing, and matches always returns false, so a search never selects it.
 */
package t3.utils.gui.collection;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.preferences.PreferencePageBase;

public class DefaultSettingsPage extends PreferencePageBase {
	
	public DefaultSettingsPage() {
		super(null);
	}

	@Override
	protected void createControls(Composite parent) {
		//This page is empty
	}

	@Override
	protected void loadValues() {
		//This page is empty
	}

	@Override
	public void reload() {
		loadValues();
	}
	
	@Override
	public boolean matches(String searchText) {
		return false;
	}


}
