package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Traverse handling for the "..." button of a DialogCellEditorBase: Tab and Shift+Tab are passed
 * on to the editor control, which moves to the neighbouring cell.
 */
class TraverseHandler implements TraverseListener
{
    final DialogCellEditorBase editor;

    TraverseHandler(DialogCellEditorBase editor)
    {
        this.editor = editor;
    }

    @Override
    public void keyTraversed(TraverseEvent e)
    {
        if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
            editor.getControl().traverse(e.detail, e);
            e.doit = false;
        }
    }
}
