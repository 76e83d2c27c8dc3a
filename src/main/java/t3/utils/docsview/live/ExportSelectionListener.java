/*
 * Reacts to the export menu entry by calling the view's refreshView, which builds the export
 * configuration and opens the export wizard.
 */
package t3.utils.docsview.live;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionListener extends SelectionAdapter
{
    
    final LiveCursorView owner;
    
    ExportSelectionListener(LiveCursorView owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.refreshView();
    }
    
}
