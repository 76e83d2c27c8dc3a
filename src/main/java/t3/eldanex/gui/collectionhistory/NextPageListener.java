/*
 * Advances the restore conflict dialog's document table by one 50-document page and updates the
 * range label and the paging buttons to match.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

class NextPageListener extends SelectionAdapter {
	
	final RestoreConflictDialog dlg;
	final Label label;
	final ToolItem nextNavButton;
	final ToolItem previousNavButton;
	final ToolItem firstPage;
	final Composite parent;

	NextPageListener(RestoreConflictDialog dialog, Label label, ToolItem firstPage, ToolItem nextNavButton, ToolItem previousNavButton, Composite parent) {
		this.dlg=dialog;
		this.label=label;
		this.nextNavButton=nextNavButton;
		this.previousNavButton=previousNavButton;
		this.firstPage=firstPage;
		this.parent=parent;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se) {
		// Example: with pageEnd at 50, documents 50 to 100 are shown, the label reads "50 - 100"
		// and pageEnd becomes 100. The end is not capped, so with 120 documents the next click
		// shows "100 - 150".
		int start = dlg.pageEnd;
		int end = start+50;
		
		if (start <= dlg.documentTable.getDocumentCount()) {
			dlg.documentTable.showPage(start, end);
			label.setText(start + " - " + end);
			label.getParent().layout(true);
			dlg.pageEnd = end;
		}
		
		// The fixed 50 matches the dialog's page size. First and previous are enabled once pageEnd
		// passes 50, that is from the second page on, and next stays enabled while documents
		// remain beyond pageEnd.
		firstPage.setEnabled(dlg.pageEnd-50 > 0);
		nextNavButton.setEnabled(dlg.pageEnd < dlg.documentTable.getDocumentCount());
		previousNavButton.setEnabled(dlg.pageEnd-50 >= 50);
		parent.layout(true, true);
	}
}
