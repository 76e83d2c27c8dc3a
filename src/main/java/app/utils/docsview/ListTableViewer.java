package app.utils.docsview;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.widgets.Table;

/**
 * Table viewer of a list that tells selections made by the user from those the code makes while
 * setting the input, refreshing or selecting.
 */
public class ListTableViewer extends TableViewer {

    private TableViewerFocusCellManager focusManager;
    private boolean updating;

    public ListTableViewer(Table table) {
        super(table);
    }

    /** Keeps the cell focus manager that keyboard navigation of this table goes through. */
    public void setFocusManager(TableViewerFocusCellManager focusManager) {
        this.focusManager = focusManager;
    }

    /** False while the selection changes because of the code rather than the user. */
    public boolean isUserSelection() {
        return !updating;
    }

    @Override
    public void setSelection(ISelection selection, boolean reveal) {
        boolean wasUpdating = updating;
        updating = true;
        try {
            super.setSelection(selection, reveal);
        } finally {
            updating = wasUpdating;
        }
    }

    @Override
    protected void inputChanged(Object input, Object oldInput) {
        boolean wasUpdating = updating;
        updating = true;
        try {
            super.inputChanged(input, oldInput);
        } finally {
            updating = wasUpdating;
        }
    }

    @Override
    public void refresh() {
        boolean wasUpdating = updating;
        updating = true;
        try {
            super.refresh();
        } finally {
            updating = wasUpdating;
        }
    }
}
