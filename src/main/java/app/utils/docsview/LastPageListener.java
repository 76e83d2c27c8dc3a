package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves a paged view to its last page of results.
 */
class LastPageListener extends SelectionAdapter {
    private final Runnable lastPage;

    LastPageListener(DocumentToolbarModel view) {
        this.lastPage = view::goToLastPage;
    }

    LastPageListener(DocumentsView view) {
        // A fixed list: the last page starts at the last multiple of the page size.
        this.lastPage = () -> {
            int last = Math.max(0, view.documents.size() - 1);
            view.fetchPage(last - last % view.pageSize, view.pageSize);
        };
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        lastPage.run();
    }
}
