/*
 * Handles the read-only lock tool item, doing nothing unless the READ_ONLY_LOCK feature is
 * available. When the view is read-only with an override in place, it shows a dialog and resyncs
 * the lock item; otherwise it applies the lock from the item's selection and refreshes the paging
 * items.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.AppInfo;
import app.utils.EditionFeature;

public class ReadOnlyToggleListener extends SelectionAdapter {
	
	private final DocsViewBase view;
	private final ToolBar toolBar;

	public ReadOnlyToggleListener(DocsViewBase view, ToolBar toolBar) {
		this.view = view;
		this.toolBar = toolBar;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (!AppInfo.checkFeature(toolBar.getShell(), EditionFeature.READ_ONLY_LOCK)) {
			return;
		}
		
		if (view.isReadOnly() && view.isReadOnlyOverride()) {
			view.showIdExcludedDialog();
			view.syncReadOnlyLockItem();
		}
		else {
			view.applyReadOnlyLock(view.readOnlyItem.getSelection(), false);
			view.updatePagingItems();
		}
	}
}
