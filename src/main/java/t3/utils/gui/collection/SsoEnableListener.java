package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Enables the SSO domain field and its check button while single sign-on is checked.
 */
class SsoEnableListener extends SelectionAdapter {
    final AdvancedOptionsPane pane;

    SsoEnableListener(AdvancedOptionsPane pane) {
        this.pane = pane;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        pane.updateSsoFields();
    }
}
