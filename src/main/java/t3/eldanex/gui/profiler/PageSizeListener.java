package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Applies a page size picked in the page size combo and reloads the page from the current offset.
 */
class PageSizeListener extends SelectionAdapter {

    final DocumentsPanel panel;

    PageSizeListener(DocumentsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.readPageSize(true);
        this.panel.loadPageWithRefresh(this.panel.pageOffset, this.panel.pageSize);
    }
}
