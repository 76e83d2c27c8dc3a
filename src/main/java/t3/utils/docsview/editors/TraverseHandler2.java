/*
 * Reroutes traversal keys from the read-only Text that DialogCellEditorBase shows on Mac. Return
 * and Shift+Return become forward and backward tab moves marked with CTRL, and any tab move
 * carrying CTRL is issued again on the cell editor's control. The text itself is never allowed to
 * run a traversal.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;

class TraverseHandler2 implements TraverseListener
{
    final DialogCellEditorBase dialog;
    TraverseHandler2(DialogCellEditorBase dialog) {this.dialog = dialog;}

    @Override
    public void keyTraversed(TraverseEvent e)
    {
        if(e.detail == SWT.TRAVERSE_RETURN)
        {
            // Return becomes a tab traversal marked with CTRL; with SHIFT it goes backwards
            e.detail = SWT.TRAVERSE_TAB_NEXT;
            e.stateMask |= SWT.CTRL;
            // The key fields are cleared so the forwarded event describes a traversal rather than
            // a Return key press.
            e.character = 0;
            e.keyCode = 0;
            if((e.stateMask & SWT.SHIFT) == SWT.SHIFT)
            {
                e.detail = SWT.TRAVERSE_TAB_PREVIOUS;
            }
        }
        // For example, Shift+Return arrives as TRAVERSE_RETURN with SHIFT, leaves the block above
        // as TRAVERSE_TAB_PREVIOUS with SHIFT and CTRL, and is forwarded. A plain Tab without CTRL
        // is not forwarded.
        if((e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) && (e.stateMask & SWT.CTRL) == SWT.CTRL)
        {
            Control cnt = this.dialog.getControl();
            cnt.traverse(e.detail, e);
            e.doit = false;
        }
        // Set for every event, whether or not it was forwarded, so the Text never traverses on its
        // own.
        e.doit = false;
    }
}
