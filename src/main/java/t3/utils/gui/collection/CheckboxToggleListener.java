package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Enables the proxy fields while "Use proxy server configuration" is checked.
 */
class CheckboxToggleListener extends SelectionAdapter {
    final AdvancedOptionsPane owner;

    CheckboxToggleListener(AdvancedOptionsPane owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.setProxyFieldsEnabled(this.owner.enableProxyCheck.getSelection());
    }
}
