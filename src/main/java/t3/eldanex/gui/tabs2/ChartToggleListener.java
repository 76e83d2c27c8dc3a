package t3.eldanex.gui.tabs2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Marks a chart as selected or not in the chart selection dialog when its check box changes.
 */
class ChartToggleListener extends SelectionAdapter {
    final ChartSelectionDialog owner;
    final ServerStatusChart chart;
    final Button button;

    ChartToggleListener(ChartSelectionDialog owner, ServerStatusChart chart, Button button) {
        this.owner = owner;
        this.chart = chart;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.selectedCharts.set(chart.id, button.getSelection());
    }
}
