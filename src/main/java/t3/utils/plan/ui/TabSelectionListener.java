/*
 * Tab folder listener that builds the panel's widgets on demand and shows any pending planner-only
 * notice when the panel's own tab is selected.
 */
package t3.utils.plan.ui;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener extends SelectionAdapter {
    final ExplainPanel panel;

    TabSelectionListener(ExplainPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.item instanceof CTabItem) {
            CTabItem item = (CTabItem)e.item;
            // Selections of other tabs in the same folder are ignored.
            if (item.getControl() == panel) {
                // only when the explain tab gets selected, try to rebuild
                panel.rebuild();
                panel.showNoticeIfPending();
            }
        }
    }
}
