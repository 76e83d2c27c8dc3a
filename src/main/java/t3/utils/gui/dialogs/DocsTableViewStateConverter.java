package t3.utils.gui.dialogs;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.document.DocumentNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Lets the user check documents of a list that a filter text narrows down; OK returns the checked
 * ones.
 */
public class DocsTableViewStateConverter extends BaseDialog {
    private final List<DocumentNode> documents;
    Text filterField;
    private CheckboxTableViewer viewer;
    private Button okButton;

    public DocsTableViewStateConverter(Shell parent, String title, List<DocumentNode> documents) {
        super(parent);
        this.documents = documents;
        setDialogTitle(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(GridLayoutBuilder.create().numColumns(2).margins(10, 10).spacing(5, 5).build());
        filterField = new Text(area, SWT.BORDER | SWT.SEARCH);
        filterField.setMessage("Filter");
        filterField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        filterField.addModifyListener(e -> viewer.refresh());
        Button clearButton = new Button(area, SWT.PUSH);
        clearButton.setText("Clear");
        clearButton.addSelectionListener(new SelectionClearListener(this));

        viewer = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.V_SCROLL);
        viewer.getTable().setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, true).hint(350, 250).build());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new DocumentLabelProvider(this));
        viewer.addFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer v, Object parentElement, Object element) {
                String filter = filterField.getText().trim().toLowerCase();
                return filter.isEmpty() || ((DocumentNode) element).getLabel().toLowerCase().contains(filter);
            }
        });
        viewer.setInput(documents);
        viewer.getTable().addSelectionListener(new SelectionHandler(this));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        okButton = createButton(parent, IDialogConstants.CLIENT_ID, IDialogConstants.OK_LABEL, true);
        okButton.addSelectionListener(new SelectionOkListener(this));
        okButton.setEnabled(false);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /** Keeps OK enabled while any document is checked. */
    void handleSelect() {
        okButton.setEnabled(viewer.getCheckedElements().length > 0);
    }

    void clearSelection() {
        viewer.setAllChecked(false);
        handleSelect();
    }

    /** Closes the dialog with OK. */
    void confirm() {
        setReturnCode(OK);
        close();
    }
}
