package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Reloads the collections of the follow-reference dialog once a database is picked, after the
 * selection event is done.
 */
class AsyncSelectionListener extends SelectionAdapter {
    final FollowReferenceDialog dialog;

    AsyncSelectionListener(FollowReferenceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Display.getCurrent().asyncExec(dialog::fetchCollections);
    }
}
