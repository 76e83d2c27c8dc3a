/*
 * On selection, stores the owner dialog's current code viewer text in the dialog's text field,
 * replacing any earlier value.
 */
package app.utils;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TextCopyListener extends SelectionAdapter {

    final CodeViewerDialog owner;

    TextCopyListener(CodeViewerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.text = owner.codeViewer.getText();
    }
}
