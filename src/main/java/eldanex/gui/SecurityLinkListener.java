package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the link of a link message dialog in the system browser.
 */
class SecurityLinkListener extends SelectionAdapter {

    final LinkMessageDialog dialog;

    SecurityLinkListener(LinkMessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Program.launch(dialog.url);
    }
}
