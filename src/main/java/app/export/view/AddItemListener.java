package app.export.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The menu's Add item: adds the selected fields to the panel's field list.
 */
class AddItemListener extends SelectionAdapter {

    final ListMenuShowListener menuListener;

    AddItemListener(ListMenuShowListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuListener.panel.addItem();
    }

}
