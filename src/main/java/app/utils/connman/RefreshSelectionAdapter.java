package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Any selection on the widget refreshes the target navigator.
 */
class RefreshSelectionAdapter extends SelectionAdapter {
    final PageNavigator target;

    RefreshSelectionAdapter(PageNavigator t) {
        this.target = t;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        target.refresh();
    }
}
