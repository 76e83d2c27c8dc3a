package t3.eldanex.gui.tabs2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reloads the tab's statistics.
 */
class RefreshViewListener extends SelectionAdapter {
    final BaseTab owner;

    RefreshViewListener(BaseTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refresh();
    }
}
