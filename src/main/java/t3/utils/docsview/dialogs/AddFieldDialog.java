package t3.utils.docsview.dialogs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.FieldNameError;
import app.utils.ValueFormat;
import app.utils.docsview.DocumentScope;
import app.utils.document.Database;
import app.utils.document.FieldType;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Asks for the name, type and value of a new field of an object, and for the documents that get it.
 */
public class AddFieldDialog extends ScopeDialogBase
{
    private final ValueFormat format;
    private boolean allowQueryMatches;
    private boolean allowAllDocuments;

    public AddFieldDialog(Shell parent, ValueFormat format)
    {
        super(parent, format);
        this.format = format;
    }

    public int open(Database database, boolean allowQueryMatches, boolean allowAllDocuments)
    {
        documentSource = database.getSource();
        fieldName = "";
        this.allowQueryMatches = allowQueryMatches;
        this.allowAllDocuments = allowAllDocuments;
        return open();
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText("Add Field");
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite panel = (Composite) super.createDialogArea(parent);
        createNameField(panel);
        createValueFields(panel, FieldType.STRING, format.toTemplateValue(FieldType.STRING));

        addScopeItem("Current document only", "Add the field only to the selected document.", DocumentScope.CURRENT_DOCUMENT);
        if (allowQueryMatches) {
            addScopeItem("Documents matching query criteria", "Add the field to all documents matching your current query criteria.", DocumentScope.RESULT_SET);
        }
        if (allowAllDocuments) {
            addScopeItem("All documents in collection", "Add the field to all documents in the collection.", DocumentScope.ALL_DOCUMENTS);
        }
        createScopeGroup(panel);
        scopeLabel.setText("Add this field to:");
        scopeCombo.select(0);

        nameText.setFocus();
        return panel;
    }

    @Override
    protected void okPressed()
    {
        String name = nameText.getText();
        FieldNameError error = name.isEmpty() ? FieldNameError.IS_EMPTY : name.startsWith("$") ? FieldNameError.STARTS_WITH_DOLLAR_SIGN
                : name.contains(".") ? FieldNameError.CONTAINS_DOT : name.indexOf('\0') >= 0 ? FieldNameError.CONTAINS_NULL_CHAR : FieldNameError.IS_VALID;
        if (error != FieldNameError.IS_VALID) {
            Dialogs.showWarning(getShell(), "Add Field", error.getMessage());
            nameText.setFocus();
            return;
        }
        super.okPressed();
    }
}
