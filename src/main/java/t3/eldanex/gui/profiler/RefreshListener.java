/*
 * Reloads the profiler data when the refresh button is pressed, provided the feature check on the
 * owner tab's shell passes; the tab's controls are disabled first, then data and view are
 * refreshed, reaching the tab through the StateMap's owner field.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.EditionFeature;

/**
 * Implements refresh listener for tool bar.
 */
class RefreshListener extends SelectionAdapter {
    final StateMap parentListener;
    /**
     * Constructor.
     */
    RefreshListener(final StateMap listener) {
        this.parentListener = listener;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {

        if (!AppInfo.checkFeature(this.parentListener.owner.getShell(), EditionFeature.QUERY_PROFILER)) {
            return;
        }

        this.parentListener.owner.setControlsEnabled(false);
        this.parentListener.owner.refreshData(false);
        this.parentListener.owner.refreshView();
    }
}
