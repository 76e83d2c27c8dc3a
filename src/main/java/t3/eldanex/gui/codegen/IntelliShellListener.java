/*
 * Handles the Open in IntelliShell item. It reports the interaction, then opens the current query
 * in IntelliShell only while MongoDB Shell is the selected language.
 */
package t3.eldanex.gui.codegen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IntelliShellListener extends SelectionAdapter {
    final QueryCodePanel panel;

    IntelliShellListener(QueryCodePanel cqcPanel) {
        panel = cqcPanel;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.onInteraction();
        if (panel.isMongoShell())
            panel.openInIntelliShell();
    }
}
