/*
 * Toolbar listener that reruns the panel's current query in EXECUTION_STATS mode, the explain that
 * includes runtime statistics.
 */
package t3.utils.plan.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.plan.ExplainMode;

class RunExplainListener extends SelectionAdapter {
    final ExplainPanel panel;

    RunExplainListener(ExplainPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.explain(panel.query, ExplainMode.EXECUTION_STATS);
    }
}
