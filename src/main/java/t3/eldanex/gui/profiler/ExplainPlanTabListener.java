/*
 * Records a telemetry event whenever the tab the user selects in the query profiler holds an
 * ExplainPanel, then passes the event on to the base adapter; other tab selections are only passed
 * on.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.plan.ui.ExplainPanel;
import t3.utils.telemetry.Telemetry;

class ExplainPlanTabListener extends SelectionAdapter {

    final QueryProfilerTab owner;

    ExplainPlanTabListener(QueryProfilerTab owner) {
        this.owner = owner;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events
     * .SelectionEvent)
     */
    @Override
    public void widgetSelected(final SelectionEvent e) {
        // The item may be null, so it is checked before the cast; the cast assumes every tab item
        // is a CTabItem.
        if ( (null != e.item) && (((CTabItem)e.item).getControl() instanceof ExplainPanel)) {
            Telemetry.INSTANCE.logQueryProfilerOpenExplainPlan();
        }

        super.widgetSelected(e);
    }
}
