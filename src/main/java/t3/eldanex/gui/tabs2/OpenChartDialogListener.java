/*
 * Selection listener that asks its owning provider to open the chart dialog when its widget is
 * selected.
 */
package t3.eldanex.gui.tabs2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenChartDialogListener extends SelectionAdapter {
    final PreferenceContentProvider owner;

    OpenChartDialogListener(PreferenceContentProvider owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openChartDialog();
    }
}
