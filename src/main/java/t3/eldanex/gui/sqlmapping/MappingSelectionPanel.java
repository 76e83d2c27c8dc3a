package t3.eldanex.gui.sqlmapping;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A list of mapping entries to pick from; the selection can be cleared, and a cleared selection
 * brought back with redo.
 */
class MappingSelectionPanel extends Composite {

    private final ListViewer viewer;
    private final Button redoButton;
    private IStructuredSelection cleared = StructuredSelection.EMPTY;

    MappingSelectionPanel(Composite parent, int style, List<?> items) {
        super(parent, style);
        setLayout(new GridLayout(2, false));
        viewer = new ListViewer(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setInput(items);
        Button clearButton = new Button(this, SWT.PUSH);
        clearButton.setText("Clear Selection");
        clearButton.addSelectionListener(new ClearSelectionListener(this));
        redoButton = new Button(this, SWT.PUSH);
        redoButton.setText("Redo");
        redoButton.addSelectionListener(new RedoSelectionListener(this));
        redoButton.setEnabled(false);
    }

    List<?> getSelectedItems() {
        return viewer.getStructuredSelection().toList();
    }

    void clearSelection() {
        IStructuredSelection selection = viewer.getStructuredSelection();
        if (!selection.isEmpty()) {
            cleared = selection;
            viewer.setSelection(StructuredSelection.EMPTY);
        }
        redoButton.setEnabled(!cleared.isEmpty());
    }

    /** Selects again what the last clear took away. */
    void redo() {
        viewer.setSelection(cleared, true);
        cleared = StructuredSelection.EMPTY;
        redoButton.setEnabled(false);
    }
}
