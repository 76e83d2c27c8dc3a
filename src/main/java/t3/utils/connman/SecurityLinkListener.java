package t3.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the MongoDB Security Checklist from the security notice of the authentication panel.
 */
class SecurityLinkListener extends SelectionAdapter {

    static final String SECURITY_CHECKLIST_URL = "https://www.mongodb.com/docs/manual/administration/security-checklist/";

    final AuthPanel panel;

    SecurityLinkListener(AuthPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(SECURITY_CHECKLIST_URL);
    }
}
