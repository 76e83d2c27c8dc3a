package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Checks the entered SSO domain against the License Manager.
 */
class LicenseSelectionAdapter extends SelectionAdapter {
    final AdvancedOptionsPane pane;

    LicenseSelectionAdapter(AdvancedOptionsPane pane) {
        this.pane = pane;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        pane.checkSsoSetting();
    }
}
