/*
 * When the first mode button is selected, this sets the JSON options to array output with pretty
 * printing off, refreshes the controls and fires onChange; the selection check ignores the event
 * SWT also sends when a radio button is deselected.
 */
package t3.utils.export.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FirstModeSelectListener extends SelectionAdapter {

	final JsonOptionsPanel jsonPanel;

	FirstModeSelectListener(JsonOptionsPanel jsonPanel) {
		this.jsonPanel = jsonPanel;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		if (jsonPanel.firstModeButton.getSelection()) {
			jsonPanel.options.setArray(true);
			jsonPanel.options.setPretty(false);
			jsonPanel.refreshControls();
			jsonPanel.onChange.run();
		}
	}
}
