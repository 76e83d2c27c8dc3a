/*
 * Jumps the results table back to its first page when the first page button is pressed, but only
 * if the query profiler feature check on the panel's shell passes.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.EditionFeature;

/**
 * Implements first page listener on results table.
 */
class FirstPageListener extends SelectionAdapter {

    final DocumentsPanel panel;

    FirstPageListener(DocumentsPanel panel) {
        this.panel = panel;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected(final SelectionEvent e) {
        if (!AppInfo.checkFeature(this.panel.parentComposite.getShell(), EditionFeature.QUERY_PROFILER)) {
            return;
        }
        // Loads from index 0 with the current page size; a cached range is shown without a new
        // query.
        this.panel.loadPageWithRefresh(0,this.panel.pageSize);
    }
}
