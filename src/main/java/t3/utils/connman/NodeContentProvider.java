package t3.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the AWS session token row while "Include session token" is ticked.
 */
class NodeContentProvider extends SelectionAdapter {

    final AuthPanel panel;

    NodeContentProvider(AuthPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.setSessionTokenVisible(panel.isIncludeSessionToken());
        panel.layout(true, true);
    }
}
