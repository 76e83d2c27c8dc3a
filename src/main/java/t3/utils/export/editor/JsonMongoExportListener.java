/*
 * On selection, this switches the JSON panel's options to the mongoexport format, refreshes the
 * controls and fires the change callback.
 */
package t3.utils.export.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.ExportFormat;

class JsonMongoExportListener extends SelectionAdapter {

	final JsonOptionsPanel jsonPanel;

	JsonMongoExportListener(JsonOptionsPanel jsonPanel) {
		this.jsonPanel = jsonPanel;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		jsonPanel.options.setFormat(ExportFormat.JSON_MONGOEXPORT);
		// Sets the export button to the opposite of the shell button, so after this handler the
		// two buttons show opposite states.
		jsonPanel.mongoExportButton.setSelection(!jsonPanel.mongoShellButton.getSelection());
		jsonPanel.refreshControls();
		jsonPanel.onChange.run();
	}
}
