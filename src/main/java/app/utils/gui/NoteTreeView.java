package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import t3.utils.widgets.ElidingLabel;

/**
 * Opens the table view of a header entry when its preview label is clicked.
 */
class NoteTreeView extends MouseAdapter {
    final StyledPreview owner;
    final ElidingLabel label;
    final HeaderEntry entry;
    final Consumer consumer;

    NoteTreeView(StyledPreview owner, ElidingLabel label, HeaderEntry entry, Consumer consumer) {
        this.owner = owner;
        this.label = label;
        this.entry = entry;
        this.consumer = consumer;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        if (e.button == 1) {
            consumer.accept(entry.getTableView());
        }
    }
}
