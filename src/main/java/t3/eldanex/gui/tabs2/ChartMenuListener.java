/*
 * On selection, copies the menu item's check state into the chart entry's enabled flag, then
 * redraws the charts and saves the selection in that order, so the saved state matches what was
 * just drawn.
 */
package t3.eldanex.gui.tabs2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

class ChartMenuListener extends SelectionAdapter {
    final ChartEntry chartEntry;
    final MenuItem item;
    final PreferenceContentProvider owner;

    ChartMenuListener(PreferenceContentProvider owner, ChartEntry chartEntry, MenuItem item) {
        this.owner = owner;
        this.chartEntry = chartEntry;
        this.item = item;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        chartEntry.enabled = item.getSelection();
        owner.redrawCharts();
        owner.saveChartSelection();
    }
}
