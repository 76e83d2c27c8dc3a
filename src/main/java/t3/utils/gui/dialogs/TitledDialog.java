package t3.utils.gui.dialogs;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import t3.utils.widgets.GridDataBuilder;

/**
 * Lets the user check fields in the tree of a collection's fields under a prompt.
 */
public class TitledDialog extends BaseDialog {
    private final Collection2 choices;
    protected Label promptLabel;
    private CheckboxTreeViewer viewer;

    public TitledDialog(Shell parent, Collection2 choices) {
        super(parent);
        this.choices = choices;
        setDialogTitle("Choose Field(s)");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        promptLabel = new Label(area, SWT.WRAP);
        promptLabel.setText("Choose one or more fields");
        viewer = new CheckboxTreeViewer(area, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.getTree().setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(350, 300).build());
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return getChildren(input);
            }

            @Override
            public Object[] getChildren(Object element) {
                if (element instanceof Database container) {
                    return container.getChildren().toArray();
                }
                if (element instanceof ArrayField array) {
                    return array.getChildren().toArray();
                }
                return new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                return ((DocumentNode) element).getParent();
            }

            @Override
            public boolean hasChildren(Object element) {
                return ((DocumentNode) element).hasChildren();
            }
        });
        viewer.setLabelProvider(new EscapedNameLabelProvider(this));
        viewer.setInput(choices);
        return area;
    }
}
