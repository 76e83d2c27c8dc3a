/*
 * On selection, this switches the JSON panel's options to the mongo shell format, refreshes the
 * controls and fires the change callback.
 */
package t3.utils.export.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.ExportFormat;

class JsonMongoShellListener extends SelectionAdapter {

	final JsonOptionsPanel jsonPanel;

	JsonMongoShellListener(JsonOptionsPanel jsonPanel) {
		this.jsonPanel = jsonPanel;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		jsonPanel.options.setFormat(ExportFormat.JSON_MONGO_SHELL);
		// Sets the shell button to the opposite of the export button, so after this handler the
		// two buttons show opposite states.
		jsonPanel.mongoShellButton.setSelection(!jsonPanel.mongoExportButton.getSelection());
		jsonPanel.refreshControls();
		jsonPanel.onChange.run();
	}
}
