package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Edits the item selected in the connection manager from its context menu, as the Edit toolbar button does.
 */
class StyledLabelProvider extends SelectionAdapter {

    final ConnectionManagerDialog owner;

    StyledLabelProvider(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        new EditItemListener(owner).widgetSelected(e);
    }
}
