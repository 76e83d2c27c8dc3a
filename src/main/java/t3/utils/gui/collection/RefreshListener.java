/*
 * Any selection switches the advanced options pane to the proxy mode tied to its
 * networkProxyButton.
 */
package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {
    final AdvancedOptionsPane owner;

    RefreshListener(AdvancedOptionsPane pane) {
        this.owner = pane;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.selectProxyMode(owner.networkProxyButton);
    }
}
