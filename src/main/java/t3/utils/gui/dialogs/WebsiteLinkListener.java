package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocUrls;

/**
 * Opens the product website in the browser when the link of the About dialog is clicked.
 */
class WebsiteLinkListener extends SelectionAdapter {
    final AboutDialog dialog;

    WebsiteLinkListener(AboutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(DocUrls.WEBSITE.toUrl());
    }
}
