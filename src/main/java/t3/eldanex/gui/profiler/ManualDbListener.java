package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.EditionFeature;

/**
 * Listens to the "Query shape" radio button: groups the profile entries by query hash and reloads.
 */
class ManualDbListener extends SelectionAdapter {
    final QueryProfilerTab owner;

    ManualDbListener(final QueryProfilerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        if (owner.queryShapeButton.getSelection()) {
            if (!AppInfo.checkFeature(this.owner.getShell(), EditionFeature.QUERY_PROFILER)) {
                return;
            }

            owner.exactQueryButton.setSelection(false);
            owner.setControlsEnabled(false);
            owner.groupByQueryHash = true;
            owner.refreshData(false);
            owner.refreshView();
        }
    }
}
