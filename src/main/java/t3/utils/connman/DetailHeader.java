package t3.utils.connman;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Follows the "SSL tab" link of the X.509 page: selects the dialog tab that holds the SSL options.
 */
class DetailHeader extends SelectionAdapter {

    final AuthPanel panel;

    DetailHeader(AuthPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!(panel.hostSupplier.get() instanceof Control sslPanel)) {
            return;
        }
        // Walks up from the SSL panel to the tab folder and selects the tab whose page holds it.
        for (Control page = sslPanel; page.getParent() != null; page = page.getParent()) {
            if (page.getParent() instanceof TabFolder folder) {
                for (TabItem item : folder.getItems()) {
                    if (item.getControl() == page) {
                        folder.setSelection(item);
                        return;
                    }
                }
            } else if (page.getParent() instanceof CTabFolder folder) {
                for (CTabItem item : folder.getItems()) {
                    if (item.getControl() == page) {
                        folder.setSelection(item);
                        return;
                    }
                }
            }
        }
    }
}
