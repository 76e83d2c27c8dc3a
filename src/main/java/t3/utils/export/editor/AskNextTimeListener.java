/*
 * When its widget is selected, this switches the shared preferences object to the ask-next-time
 * update mode and sets its changed flag, the same way the always-update listener does.
 */
package t3.utils.export.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.TargetUpdateMode;

class AskNextTimeListener extends SelectionAdapter {

	final ExportPreferences preferences;

	AskNextTimeListener(ExportPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		preferences.updateMode = TargetUpdateMode.ASK_NEXT_TIME;
		preferences.changed = true;
	}
}
