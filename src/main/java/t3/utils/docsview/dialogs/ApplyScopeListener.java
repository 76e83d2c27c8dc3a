/*
 * Re-applies the scope on a ScopeSelectionHost. It saves the current selection, clears fields and
 * refreshes the scope state, and disables the query for the single-document and field-not-present
 * scopes. It then refocuses the active input and records the chosen type.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.DbRefLink;
import app.utils.docsview.DocumentScope;

/*
 * re-applies the selected scope and updates the dependent controls
 */
class ApplyScopeListener extends SelectionAdapter
{
	final ScopeSelectionHost host;
	ApplyScopeListener(ScopeSelectionHost host)
	{
		this.host = host;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// The selection is captured first, before clearFields and updateScopeState change the
		// host.
		host.savedSelection = host.captureSelection();
		host.clearFields();
		host.updateScopeState();

		int selection = host.scopeCombo.getSelectionIndex();
		DbRefLink item = host.scopeItems.get(selection);
		DocumentScope scope = (DocumentScope) item.scope;

		if (scope == DocumentScope.CURRENT_DOCUMENT ||
				scope == DocumentScope.RESULT_SET_WITH_FIELD_NOT_PRESENT ||
				scope == DocumentScope.ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT)
		{
			host.setQueryEnabled(false);
		}

		if (host.queryControl != null && host.editorControl != null)
		{
			host.resetPresetSelection();
			
			if (host.editorRadio.getSelection())
				host.editorControl.setFocus();
			else
				host.queryControl.setFocus();
		}

		// Index -1 means no type is chosen, so selectedType keeps its previous value.
		if (host.typeCombo.getSelectionIndex() != -1)
			host.selectedType = host.selectableTypes[host.typeCombo.getSelectionIndex()];

		host.contentComposite.layout();
	}
}
