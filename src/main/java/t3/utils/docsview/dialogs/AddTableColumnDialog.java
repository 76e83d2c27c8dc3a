package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.document.FieldType;

/**
 * Asks for the name and the default type of a column added to the table view.
 */
public class AddTableColumnDialog extends Dialog
{
    private final FieldType[] types = FieldType.getSelectableTypes();
    private Text nameText;
    private Combo typeCombo;
    private String fieldName;
    private FieldType fieldType = FieldType.STRING;

    public AddTableColumnDialog(Shell parent)
    {
        super(parent);
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText("Add Table Column");
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite panel = (Composite) super.createDialogArea(parent);
        ((GridLayout) panel.getLayout()).numColumns = 2;
        new Label(panel, SWT.NONE).setText("Field name:");
        nameText = new Text(panel, SWT.BORDER | SWT.SINGLE);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = 300;
        nameText.setLayoutData(data);
        new Label(panel, SWT.NONE).setText("Type:");
        typeCombo = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
        for (FieldType t : types) {
            typeCombo.add(t.getDescription());
            if (t == fieldType) {
                typeCombo.select(typeCombo.getItemCount() - 1);
            }
        }
        nameText.setFocus();
        return panel;
    }

    @Override
    protected void okPressed()
    {
        fieldName = nameText.getText().trim();
        if (typeCombo.getSelectionIndex() >= 0) {
            fieldType = types[typeCombo.getSelectionIndex()];
        }
        super.okPressed();
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public FieldType getFieldType()
    {
        return fieldType;
    }
}
