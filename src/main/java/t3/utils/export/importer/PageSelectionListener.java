/*
 * Adapts SWT widget selection events to an import page: each selection, whatever its event
 * details, calls onSelectionChanged on the page given at construction.
 */
package t3.utils.export.importer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Page selection listener
 */
class PageSelectionListener extends SelectionAdapter 
{
    final ImportPage page;
    
    PageSelectionListener(ImportPage page)
    {
        this.page = page;
    }

    @Override public void widgetSelected(SelectionEvent e) 
    { 
        this.page.onSelectionChanged();            
    }
}
