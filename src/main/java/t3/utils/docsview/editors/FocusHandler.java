package t3.utils.docsview.editors;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Ends the edit of a BrowseCellEditor when its text field loses the focus; the editor itself
 * decides whether the focus went to its own "..." button.
 */
class FocusHandler extends FocusAdapter
{
    final BrowseCellEditor editor;

    FocusHandler(BrowseCellEditor editor)
    {
        this.editor = editor;
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        editor.focusLost();
    }
}
