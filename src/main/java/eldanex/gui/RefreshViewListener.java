/*
 * Refreshes the item selected in the builder's host, but only when that item implements
 * Refreshable; any other item, or no selection, is passed over by the instanceof check.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Refreshable;
import t3.utils.widgets.tabs.ItemHandler;

class RefreshViewListener extends SelectionAdapter {

    final MainMenuBuilder builder;

    RefreshViewListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        ItemHandler handler = this.builder.host.getSelectedItem();
        if (handler instanceof Refreshable) {
            ((Refreshable)handler).refresh();
        }

    }
}
