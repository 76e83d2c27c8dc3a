/*
 * Switches the profiler to the exact query view when the exact query button becomes selected and
 * the feature check passes: the shape button is cleared, grouping by query hash is turned off, and
 * data and view are refreshed.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.EditionFeature;

/**
 * Implements toggle listener for tool bar.
 */
class ProfilerModeListener extends SelectionAdapter {
    final QueryProfilerTab owner;
    /**
     * Constructor.
     */
    ProfilerModeListener(final QueryProfilerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {

        // Deselecting the button does nothing; only a press that leaves it selected switches the
        // mode.
        if( owner.exactQueryButton.getSelection() ) {
            if (!AppInfo.checkFeature(this.owner.getShell(), EditionFeature.QUERY_PROFILER)) {
                return;
            }

            owner.queryShapeButton.setSelection(false);
            // The tab's controls are disabled before the refresh calls.
            owner.setControlsEnabled(false);
            owner.groupByQueryHash = false;
            owner.refreshData(false);
            owner.refreshView();
        }
    }
}
