package t3.eldanex.gui.sqlmapping;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.sqlexport.ColumnMapping;

/**
 * Lists the columns of a column mapping section to include or exclude them in one place; each
 * change is shown in the section at once.
 */
class MoreColumnActionsDialog extends Dialog {

    private final ColumnMappingSection section;

    MoreColumnActionsDialog(ColumnMappingSection section) {
        super(section.getShell());
        this.section = section;
    }

    @Override
    protected void configureShell(org.eclipse.swt.widgets.Shell shell) {
        super.configureShell(shell);
        shell.setText("Columns");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        CheckboxTableViewer viewer = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.FULL_SELECTION);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 300;
        data.widthHint = 300;
        viewer.getTable().setLayoutData(data);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setCheckStateProvider(new CheckStateProvider(section, this));
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setWidth(280);
        column.setLabelProvider(new GrayedLabelProvider(section) {
            @Override
            public String getText(Object element) {
                return ((ColumnMapping) element).getName();
            }
        });
        RefreshSelectionSupport refresh = new RefreshSelectionSupport(section, viewer, this);
        viewer.addCheckStateListener(e -> {
            ((ColumnMapping) e.getElement()).setIncluded(e.getChecked());
            refresh.onCheckChanged(e.getElement());
            viewer.update(e.getElement(), null);
        });
        viewer.setInput(section.view.columns);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }
}
