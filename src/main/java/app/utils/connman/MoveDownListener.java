package app.utils.connman;

import com.mongodb.TagSet;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the selected tag set of the connection dialog one place down.
 */
class MoveDownListener extends SelectionAdapter {

    private final ListViewer viewer;
    private final List<TagSet> items;
    private final ConnectionDialog owner;

    MoveDownListener(final ConnectionDialog owner, final ListViewer viewer, final List<TagSet> items) {
        this.owner = owner;
        this.viewer = viewer;
        this.items = items;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        final StructuredSelection selection = (StructuredSelection) viewer.getSelection();
        final Object element = selection.getFirstElement();
        if (!(element instanceof TagSet)) {
            return;
        }
        final int idx = items.indexOf(element);
        if (idx >= 0 && idx < items.size() - 1) {
            Collections.swap(items, idx, idx + 1);
            viewer.refresh();
        }
    }
}
