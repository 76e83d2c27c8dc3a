package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks where a field is removed: index 0 is the current document, 1 all documents of the
 * collection, 2 the documents matching the query (offered only with a query). It can also remove
 * the hidden fields before and after the field; RemoveFieldDialogBuilder sets it up.
 */
public class RemoveFieldDialog extends Dialog
{
    final String fieldName;
    String query;
    boolean leadingFields;
    boolean trailingFields;

    private Combo scopeCombo;
    private Button leadingButton;
    private Button trailingButton;
    private int scopeIndex;
    private boolean includeLeading;
    private boolean includeTrailing;

    RemoveFieldDialog(Shell parent, String fieldName)
    {
        super(parent);
        this.fieldName = fieldName;
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText("Remove Field");
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite panel = (Composite) super.createDialogArea(parent);
        new Label(panel, SWT.NONE).setText("Remove field '" + fieldName + "' from:");
        scopeCombo = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
        scopeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        scopeCombo.add("Current document only");
        scopeCombo.add("All documents in collection");
        if (query != null && !query.isEmpty()) {
            scopeCombo.add("Documents matching query criteria");
        }
        scopeCombo.select(0);
        if (leadingFields) {
            leadingButton = new Button(panel, SWT.CHECK);
            leadingButton.setText("Also remove the hidden fields before this field");
        }
        if (trailingFields) {
            trailingButton = new Button(panel, SWT.CHECK);
            trailingButton.setText("Also remove the hidden fields after this field");
        }
        return panel;
    }

    @Override
    protected void okPressed()
    {
        scopeIndex = scopeCombo.getSelectionIndex();
        includeLeading = leadingButton != null && leadingButton.getSelection();
        includeTrailing = trailingButton != null && trailingButton.getSelection();
        super.okPressed();
    }

    public int getScopeIndex()
    {
        return scopeIndex;
    }

    public boolean includeLeading()
    {
        return includeLeading;
    }

    public boolean includeTrailing()
    {
        return includeTrailing;
    }
}
