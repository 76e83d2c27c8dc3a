package t3.utils.gui.dialogs;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridDataBuilder;

/**
 * Lets the user choose one item of a list, shown escaped; a double click chooses it as OK does.
 */
public class AllRolesListener extends BaseDialog {
    private final List<?> items;
    private TableViewer viewer;

    public AllRolesListener(Shell parent, String title, List<?> items) {
        super(parent);
        this.items = items;
        setDialogTitle(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        viewer = new TableViewer(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        viewer.getTable().setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(300, 250).build());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new EscapedTextLabelProvider(this));
        viewer.setInput(items);
        viewer.getTable().addMouseListener(new DoubleClickOkListener(this));
        return area;
    }

    @Override
    protected void okPressed() {
        super.okPressed();
    }
}
