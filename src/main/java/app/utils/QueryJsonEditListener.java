/*
 * On selection, opens a JSON editor dialog prefilled with the owner's query JSON, escaped using
 * the configured tab width. The edited JSON is written back into the owner's query editor only
 * when the dialog returns 0. Any other return code leaves the editor's text untouched. The dialog
 * is parented to the shell of the composite given at construction.
 */
package app.utils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.uuid.AppSettings;
import t3.utils.editor.source.TextEscaper;
import t3.utils.json.JsonEditorDialog;

class QueryJsonEditListener extends SelectionAdapter {
	
	final Composite parent;
	final QueryOptionsEditor owner;
	
	QueryJsonEditListener(QueryOptionsEditor owner, Composite parent) {
		this.owner = owner;
		this.parent = parent;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		JsonEditorDialog jed = new JsonEditorDialog(parent.getShell(), 0, 0);
		jed.setDialogTitle("Query JSON Editor");
		jed.setOkButtonText(IDialogConstants.OK_LABEL);
		
		jed.setJson(TextEscaper.escapeText(this.owner.queryEditor.getQueryJson(), AppSettings.getInstance().getEditorTabWidth()));
		
		final int rc = jed.open();
		if (rc == 0) { // OK clicked
			final String json = jed.getJson();
			this.owner.queryEditor.setText(json);
		}
	}

}
