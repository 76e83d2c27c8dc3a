/*
 * When its widget is selected, this records the always-update mode in the shared preferences
 * object and sets that object's changed flag, so a later save can see the edit.
 */
package t3.utils.export.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.TargetUpdateMode;

class AlwaysUpdateListener extends SelectionAdapter {

	final ExportPreferences preferences;

	AlwaysUpdateListener(ExportPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		preferences.updateMode = TargetUpdateMode.ALWAYS_UPDATE;
		preferences.changed = true;
	}
}
