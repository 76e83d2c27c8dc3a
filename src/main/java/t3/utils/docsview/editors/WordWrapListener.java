package t3.utils.docsview.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Turns word wrap of a MultilineEditorDialog on or off as its check box is ticked.
 */
class WordWrapListener extends SelectionAdapter
{
    final MultilineEditorDialog dialog;

    WordWrapListener(MultilineEditorDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        dialog.setWordWrap(dialog.wordWrapButton.getSelection());
    }
}
