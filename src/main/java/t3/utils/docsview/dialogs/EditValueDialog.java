package t3.utils.docsview.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.ValueFormat;
import app.utils.docsview.DocumentScope;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;

/**
 * Edits the value and type of a field, in the current document or in all documents of a scope.
 */
public class EditValueDialog extends ScopeDialogBase
{
    private final ValueFormat format;
    private FieldType originalType;
    private boolean allowQueryMatches;
    private boolean allowAllDocuments;

    public EditValueDialog(Shell parent, ValueFormat format)
    {
        super(parent, format);
        this.format = format;
    }

    /** A String value of another type than String is the text shown as it is (a template value). */
    public int open(DocumentNode parent, String fieldName, Object value, FieldType type, boolean allowQueryMatches, boolean allowAllDocuments)
    {
        this.fieldName = fieldName;
        this.fieldValue = value;
        this.fieldType = type;
        this.originalType = type;
        this.allowQueryMatches = allowQueryMatches;
        this.allowAllDocuments = allowAllDocuments;
        return open();
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText("Edit Value");
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite panel = (Composite) super.createDialogArea(parent);
        new Label(panel, SWT.NONE).setText("Field:");
        new Label(panel, SWT.NONE).setText(fieldName);
        String text = fieldValue instanceof String s ? s : format.toDisplayString(fieldValue);
        createValueFields(panel, fieldType, text);

        addScopeItem("Current document only", "Set the value only in the selected document.", DocumentScope.CURRENT_DOCUMENT);
        if (allowQueryMatches) {
            addScopeItem("Documents matching query criteria", "Set the value in all documents matching your current query criteria.", DocumentScope.RESULT_SET);
        }
        if (allowAllDocuments) {
            addScopeItem("All documents in collection", "Set the value in all documents in the collection.", DocumentScope.ALL_DOCUMENTS);
        }
        createScopeGroup(panel);
        scopeLabel.setText("Set the value in:");
        scopeCombo.select(0);

        valueText.setFocus();
        return panel;
    }

    public Boolean isTypeChanged()
    {
        return getFieldType() != null && getFieldType() != originalType;
    }
}
