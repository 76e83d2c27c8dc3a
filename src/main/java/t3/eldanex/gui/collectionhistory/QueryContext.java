/*
 * Jumps the dialog's document table to its first 50-document page, 0 - 50, without any bounds
 * check, then updates the label, dialog.pageEnd and the navigation buttons.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

class QueryContext extends SelectionAdapter {

    final ToolItem nextButton;
    final ToolItem firstButton;
    final ToolItem prevButton;
    final Label label;
    final Composite parent;
    final RestoreConflictDialog dialog;

    QueryContext(RestoreConflictDialog dialog,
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
        int pageStart = 0;
        int pageEnd = 50;
        dialog.documentTable.showPage(pageStart, pageEnd);

        label.setText(pageStart + " - " + pageEnd);

        // The label's parent is laid out again so the new range text is measured.
        label.getParent().layout(true);

        dialog.pageEnd = pageEnd;
        // With pageEnd at 50, previous and first are always disabled, and next stays enabled only
        // when the table holds more than 50 documents.
        prevButton.setEnabled(dialog.pageEnd - 50 > 0);
        nextButton.setEnabled(dialog.pageEnd < dialog.documentTable.getDocumentCount());
        firstButton.setEnabled(dialog.pageEnd - 50 >= 50);
        parent.layout(true, true);
    }
}
