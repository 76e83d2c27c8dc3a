/*
 * When the second mode button is selected, this sets the JSON options to non-array output with
 * pretty printing off, refreshes the controls and fires onChange; deselection events fail the
 * check and are ignored.
 */
package t3.utils.export.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SecondModeSelectListener extends SelectionAdapter {

	final JsonOptionsPanel jsonPanel;

	SecondModeSelectListener(JsonOptionsPanel jsonPanel) {
		this.jsonPanel = jsonPanel;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		if (jsonPanel.secondModeButton.getSelection()) {
			jsonPanel.options.setArray(false);
			jsonPanel.options.setPretty(false);
			jsonPanel.refreshControls();
			jsonPanel.onChange.run();
		}
	}
}
