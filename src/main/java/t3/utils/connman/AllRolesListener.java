package t3.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Keeps the panel's flag in step with the "show all databases and collections defined in roles" checkbox.
 */
class AllRolesListener extends SelectionAdapter {

    final AuthPanel panel;

    AllRolesListener(AuthPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.setOtherFlag(panel.isAllRolesDbSelected());
    }
}
