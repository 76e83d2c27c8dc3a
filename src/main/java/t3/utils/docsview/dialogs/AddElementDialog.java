package t3.utils.docsview.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.ValueFormat;
import app.utils.document.FieldType;

/**
 * Asks for the type and value of an element appended to an array.
 */
public class AddElementDialog extends ScopeDialogBase
{
    private final ValueFormat format;
    private final FieldType preferredType;
    private String arrayPath = "";

    public AddElementDialog(Shell parent, ValueFormat format, FieldType preferredType)
    {
        super(parent, format);
        this.format = format;
        this.preferredType = preferredType;
    }

    public int open(String arrayPath)
    {
        this.arrayPath = arrayPath;
        return open();
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText("Add Array Element");
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite panel = (Composite) super.createDialogArea(parent);
        new Label(panel, SWT.NONE).setText("Array:");
        new Label(panel, SWT.NONE).setText(arrayPath);
        createValueFields(panel, preferredType, format.toTemplateValue(preferredType));
        valueText.setFocus();
        return panel;
    }
}
