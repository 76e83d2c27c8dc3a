package t3.utils.export.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.ClipboardUtils;

/**
 * Pastes the query on the clipboard into the page, for the connection of the page's source; an
 * empty clipboard does nothing.
 */
class ApplyScope extends SelectionAdapter {

	final QueryClipboardPage page;
	final ToolBar toolBar;

	ApplyScope(QueryClipboardPage page, ToolBar toolBar) {
		this.page = page;
		this.toolBar = toolBar;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		String text = ClipboardUtils.getText();
		if (text == null || text.isBlank()) {
			return;
		}
		page.pasteQuery(page.currentConfig.getConnectionId(), text);
	}
}
