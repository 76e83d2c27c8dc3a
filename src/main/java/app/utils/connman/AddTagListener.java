package app.utils.connman;

import com.mongodb.TagSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a read preference tag set, entered in a TagSetDialog, to the dialog's tag list.
 */
class AddTagListener extends SelectionAdapter {
    final ConnectionDialog owner;
    final List<TagSet> tags;
    final ListViewer viewer;

    AddTagListener(ConnectionDialog owner, List<TagSet> tags, ListViewer viewer) {
        this.owner = owner;
        this.tags = tags;
        this.viewer = viewer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final TagSetDialog dialog = new TagSetDialog(owner.getShell(), new ArrayList<>());
        dialog.setDialogTitle("Add Preference Tags");
        if (dialog.open() != Window.OK) {
            return;
        }
        final TagSet tagSet = new TagSet(dialog.getTags());
        // An equal set already in the list is not added twice.
        if (!tags.contains(tagSet)) {
            tags.add(tagSet);
            viewer.refresh();
        }
    }
}
