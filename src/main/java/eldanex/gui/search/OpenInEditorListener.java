/*
 * Selection handler that opens a collection tab for the single selected row and seeds its script
 * with the id of that row's underlying document. It stops if the feature check fails, if the
 * selection size is not one, or if no editor is returned.
 */
package eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import eldanex.gui.ScriptEditor;
import eldanex.gui.TabOpener;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.DocumentEntry;
import app.utils.uuid.AppSettings;
import app.utils.document.Collection2;
import t3.utils.json.JsonFormatter;

class OpenInEditorListener extends SelectionAdapter {

	final SearchTabPage page;
	
	OpenInEditorListener(SearchTabPage page) { this.page = page; }

	public void widgetSelected(SelectionEvent e) {
		if (!AppInfo.checkFeature(page.getShell(), EditionFeature.VALUE_SEARCH))
			return;
		
		final TableItem[] items = page.viewer.getTable().getSelection();
		if (items.length == 1) {
			final DocumentEntry it = (DocumentEntry) items[0].getData();
			Collection2 doc = it.getDocument().getDocument();
			
			ScriptEditor s = TabOpener.getCurrent().openCollectionTab(it.getKey(), it.getLabel(), page.getConnection());
			if (s == null)
				return;
			
			JsonFormatter jf = new JsonFormatter();
			// Wraps the JSON-formatted id in braces to form the script text.
			s.setScript("{ " + jf.writer().format(doc.getId()).text + " }");
			// Places the cursor at the row given by the configured initial document count, column
			// 0.
			s.setCursor(AppSettings.getInstance().getInitNumDocsInDocsView(), 0);
			
		}
	}
}
