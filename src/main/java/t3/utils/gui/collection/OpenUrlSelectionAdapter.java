package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocUrls;

/**
 * Opens the account's license management page in the browser.
 */
class OpenUrlSelectionAdapter extends SelectionAdapter {
    final AccountLicensePage page;

    OpenUrlSelectionAdapter(AccountLicensePage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(DocUrls.LICENSE_MANAGER.toUrl());
    }
}
