/*
 * Launches the text carried by the link selection event, which SWT sets to the anchor's href when
 * it has one, using the desktop's default handler.
 */
package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LinkOpener extends SelectionAdapter {
    final LegacyUuidPage owner;

    LinkOpener(LegacyUuidPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String manageLink = e.text;
        Program.launch(manageLink);
    }
}
