/*
 * Enables or disables the host's query input when the scope combo changes, looking up the scope in
 * scopeItems by the combo index.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.DbRefLink;
import app.utils.docsview.DocumentScope;

/*
 * called when the document scope is changed
 */
class ScopeSelectionListener extends SelectionAdapter
{
	final ScopeSelectionHost host;
	ScopeSelectionListener(ScopeSelectionHost host)
	{
		this.host = host;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		int selection = host.scopeCombo.getSelectionIndex();
		DbRefLink item = host.scopeItems.get(selection);
		DocumentScope scope = (DocumentScope) item.scope;

		// Single-document and field-not-present scopes disable the query and tick the
		// current-document button. When a query control exists, they also focus it and run the
		// refresh action. Every other scope re-enables the query.
		if (scope == DocumentScope.CURRENT_DOCUMENT ||
				scope == DocumentScope.RESULT_SET_WITH_FIELD_NOT_PRESENT ||
				scope == DocumentScope.ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT)
		{
			host.setQueryEnabled(false);
			host.currentDocumentButton.setSelection(true);
			if (host.queryControl != null)
			{
				host.queryControl.setFocus();
				host.getRefreshAction().run();
			}
		}
		else
		{
			host.setQueryEnabled(true);
		}
	}
}
