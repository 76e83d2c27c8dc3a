package t3.eldanex.gui.sqlmapping;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A list of mapping entries (such as table or column names) from which entries can be deleted; the
 * deletions can be undone, the latest first.
 */
class MappingListPanel extends Composite {

    private final List<Object> items;
    private final Deque<Object[]> deleted = new ArrayDeque<>();
    private final ListViewer viewer;
    private final Button undoButton;

    MappingListPanel(Composite parent, int style, List<?> items) {
        super(parent, style);
        this.items = new ArrayList<>(items);
        setLayout(new GridLayout(2, false));
        viewer = new ListViewer(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setInput(this.items);
        Button deleteButton = new Button(this, SWT.PUSH);
        deleteButton.setText("Delete");
        deleteButton.addSelectionListener(new DeleteSelectionListener(this));
        undoButton = new Button(this, SWT.PUSH);
        undoButton.setText("Undo");
        undoButton.addSelectionListener(new UndoSelectionListener(this));
        undoButton.setEnabled(false);
    }

    List<Object> getItems() {
        return items;
    }

    /** Deletes the selected entries, remembering each with its position. */
    void delete() {
        for (Object item : viewer.getStructuredSelection().toList()) {
            int position = items.indexOf(item);
            if (position >= 0) {
                items.remove(position);
                deleted.push(new Object[] { position, item });
            }
        }
        refresh();
    }

    /** Puts the most recently deleted entry back at its position. */
    void undo() {
        Object[] last = deleted.poll();
        if (last != null) {
            items.add(Math.min((Integer) last[0], items.size()), last[1]);
        }
        refresh();
    }

    private void refresh() {
        viewer.refresh();
        undoButton.setEnabled(!deleted.isEmpty());
    }
}
