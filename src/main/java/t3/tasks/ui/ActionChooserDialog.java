package t3.tasks.ui;

import java.util.Arrays;
import java.util.EnumSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.icons.IconFactory;

/**
 * Lets the user pick the kind of action to run (an import, export, migration, comparison or
 * script) from the task types.
 */
public class ActionChooserDialog extends Dialog {

    private static final EnumSet<ImportType> NOT_ACTIONS =
            EnumSet.of(ImportType.FAILED_TO_LOAD, ImportType.FOLDER, ImportType.LOCALRESOURCESNODE);

    private TableViewer viewer;
    private ImportType selectedType;

    public ActionChooserDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Choose Action");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        viewer = new TableViewer(area, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        ((GridData) viewer.getTable().getLayoutData()).heightHint = 300;
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ImportType) element).getDescription();
            }

            @Override
            public Image getImage(Object element) {
                ImportType type = (ImportType) element;
                return type.getIcon() == null ? null : IconFactory.getImage(type.getIcon());
            }
        });
        viewer.setInput(Arrays.stream(ImportType.values()).filter(t -> !NOT_ACTIONS.contains(t)).toArray());
        viewer.setSelection(new StructuredSelection(ImportType.EXPORT));
        viewer.addDoubleClickListener(e -> okPressed());
        return area;
    }

    @Override
    protected void okPressed() {
        selectedType = (ImportType) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        if (selectedType == null) {
            return;
        }
        super.okPressed();
    }

    /** The chosen type, once the dialog was closed with OK. */
    public ImportType getSelectedType() {
        return selectedType;
    }
}
