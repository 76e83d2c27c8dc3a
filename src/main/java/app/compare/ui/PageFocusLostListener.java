/*
 * When focus is lost, refreshes the editor's status first and then stores a fresh captureState
 * snapshot in savedState.
 */
package app.compare.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class PageFocusLostListener extends FocusAdapter {
	final CompareEditor page;
	
	PageFocusLostListener(CompareEditor editor) {
		page = editor;
	}
	
	@Override
	public void focusLost(FocusEvent e) {
		page.refreshStatus();
		page.savedState = page.captureState();
	}
}
