/*
 * Selection listener that makes its QueryToggleButton refresh on every selection event.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter
{
    final QueryToggleButton owner;

    RefreshSelectionListener(QueryToggleButton owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.refresh();
    }
}
