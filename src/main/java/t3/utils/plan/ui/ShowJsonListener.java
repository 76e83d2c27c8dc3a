/*
 * Toolbar listener that asks the panel to show the explain result; showJson does nothing without
 * one.
 */
package t3.utils.plan.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowJsonListener extends SelectionAdapter {
    final ExplainPanel panel;

    ShowJsonListener(ExplainPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.showJson();
    }
}
