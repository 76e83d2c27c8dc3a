/*
 * On each selection event, enables the SNI host field only when both the SNI and the use-SSL
 * checkboxes are selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateEnabledListener extends SelectionAdapter {
    final SslOptionsPanel owner;

    UpdateEnabledListener(SslOptionsPanel sslOptionsPanel) {
        this.owner = sslOptionsPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.sniHostText.setEnabled(this.owner.sniButton.getSelection() && this.owner.useSslButton.getSelection());
    }
}
