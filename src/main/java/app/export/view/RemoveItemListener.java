package app.export.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The menu's Remove item: takes the selected fields out of the panel's field list.
 */
class RemoveItemListener extends SelectionAdapter {

    final ListMenuShowListener menuListener;

    RemoveItemListener(ListMenuShowListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuListener.panel.removeItem();
    }

}
