/*
 * Moves the dialog's document table back one 50-document page and updates the range label and
 * navigation buttons.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

class PreviousPageListener extends SelectionAdapter {

    final ToolItem nextButton;
    final ToolItem firstButton;
    final ToolItem prevButton;
    final Label label;
    final Composite parent;
    final RestoreConflictDialog dialog;

    PreviousPageListener(RestoreConflictDialog dialog,
            Label northLabel, ToolItem prevButton, ToolItem nextButton, ToolItem firstButton, Composite northPanel) {
        this.dialog = dialog;
        this.label = northLabel;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
        this.firstButton = firstButton;
        this.parent = northPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // dialog.pageEnd is the end of the page now shown, so the previous page runs from
        // pageEnd-100 to pageEnd-50; with pageEnd 150 this shows 50 - 100.
        int pageStart = dialog.pageEnd - 50 - 50;
        int pageEnd = dialog.pageEnd - 50;
        // A negative start means there is no full page before this one, so the view and pageEnd
        // stay as they are and only the buttons are refreshed.
        if (pageStart >= 0) {
            dialog.documentTable.showPage(pageStart, pageEnd);

            label.setText(pageStart + " - " + pageEnd);

            label.getParent().layout(true);

            dialog.pageEnd = pageEnd;
        }
        // Previous needs pageEnd above 50, next needs documents beyond pageEnd, and first needs
        // pageEnd of at least 100.
        prevButton.setEnabled(dialog.pageEnd - 50 > 0);
        nextButton.setEnabled(dialog.pageEnd < dialog.documentTable.getDocumentCount());
        firstButton.setEnabled(dialog.pageEnd - 50 >= 50);
        parent.layout(true, true);
    }
}
