/*
 * Handles an edit selection. It reloads the editor and reads its selection state, and does nothing
 * further if read-only blocks modification. Otherwise it edits the document only when exactly one
 * is selected, and shows an info dialog in every other case.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.Dialogs;

class EditDocumentListener extends SelectionAdapter {
    final DocumentToolbarModel editor;
    EditDocumentListener(DocumentToolbarModel editor) {
        this.editor = editor;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        this.editor.reload();
        DocumentActionState state = this.editor.currentSelectionState();
        if(!this.editor.blockIfReadOnly("document modification")) {
            if (!state.isSingleDocument()) {
                Dialogs.showInfo(this.editor.getShell(), "Edit", "Please select the specific document to edit.");
            } else {
                this.editor.editDocument();
            }
        }
    }
}
