/*
 * Selection handler that calls addItem on the panel held by the given PanelActionHolder each time
 * its widget is selected.
 */
package app.export.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionAdapter extends SelectionAdapter {

    final PanelActionHolder holder;

    ActionSelectionAdapter(PanelActionHolder holder) {
        this.holder = holder;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        holder.panel.addItem();
    }

}
