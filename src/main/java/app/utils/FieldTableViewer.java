package app.utils;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * Table of fields with a check box per row, as used to pick the fields of an export.
 */
public class FieldTableViewer extends CheckboxTableViewer {

    private TableViewerFocusCellManager focusManager;

    public FieldTableViewer(Table table) {
        super(table);
    }

    public static FieldTableViewer create(Composite parent) {
        return new FieldTableViewer(new Table(parent,
                SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL));
    }

    /**
     * Keeps the cell focus manager that keyboard navigation of this table goes through.
     */
    public void setFocusManager(TableViewerFocusCellManager focusManager) {
        this.focusManager = focusManager;
    }
}
