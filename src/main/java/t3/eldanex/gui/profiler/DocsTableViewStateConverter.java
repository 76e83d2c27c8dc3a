package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.EditionFeature;

/**
 * Implements previous page listener on results table.
 */
class DocsTableViewStateConverter extends SelectionAdapter {

    final DocumentsPanel panel;

    DocsTableViewStateConverter(DocumentsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        if (!AppInfo.checkFeature(this.panel.parentComposite.getShell(), EditionFeature.QUERY_PROFILER)) {
            return;
        }

        this.panel.goPreviousPage();
    }
}
