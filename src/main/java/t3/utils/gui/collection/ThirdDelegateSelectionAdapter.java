package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Imports a legacy license file when the "Add a legacy license" link is clicked.
 */
class ThirdDelegateSelectionAdapter extends SelectionAdapter {
    final AccountLicensePage page;

    ThirdDelegateSelectionAdapter(AccountLicensePage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.importLicense();
    }
}
