/*
 * Copies the source checkbox state into the shared FilterControls and then asks it to refresh.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SourceSelectionListener extends SelectionAdapter {
    
    final FilterControls filters;
    
    SourceSelectionListener(FilterControls filters) {
        this.filters = filters;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        // The field has to be updated before refresh(), which works from the updated state.
        this.filters.sourceSelected = this.filters.sourceButton.getSelection();
        
        this.filters.refresh();
    }
}
