/*
 * Asks for a new name for a document field and for the scope of the rename: the current document,
 * documents matching the current query, or all documents in the collection. openForField stores
 * the field, its value, type and source, and which wider scopes are allowed, then opens the
 * dialog. The dialog area reads these values to set up the name field and the scope list.
 * Confirming is refused while the new name contains a dot.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.DbRefLink;
import app.utils.DocsViewContext;
import app.utils.docsview.DocumentScope;
import app.utils.document.Database;
import app.utils.document.FieldType;
import app.utils.gui.TextFieldHelper;
import t3.utils.gui.dialogs.Dialogs;

public class RenameFieldDialog extends ScopeDialogBase
{
    private boolean allowAllDocuments = false;
    private boolean allowQueryMatches = false;

    public RenameFieldDialog(Shell parent, DocsViewContext context)
    {
        super(parent, context);
    }

    public int openForField(Database database, String field, Object value, FieldType type,
            boolean allowQueryMatches, boolean allowAllDocuments)
    {
        documentSource = database.getSource();
        fieldName = field;
        fieldType = type;
        this.fieldValue = value;
        this.allowAllDocuments = allowAllDocuments;
        this.allowQueryMatches = allowQueryMatches;

        // These fields must be set before open(), since createDialogArea reads them.
        return super.open();
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText("Rename Field");
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite panel = (Composite)super.createDialogArea(parent);

        createNameField(panel);

        // fieldName must be non-null here, and the selection spans its full length.
        nameText.setSelection(0, fieldName.length());
        nameText.addVerifyListener(new NameVerifyListener(this));
        TextFieldHelper.installCutShortcut(nameText);

        nameText.setFocus();

        // fill scope combo
        DbRefLink item = new DbRefLink();
        item.title = "Current document only";
        if (allowAllDocuments)
            item.description = "Select this option if you want to rename this field only in the selected document.";
        else
            item.description = "This field is part of an array element.\n It can only be renamed in this document.";
        item.scope = DocumentScope.CURRENT_DOCUMENT;
        scopeItems.add(item);

        // Wider scopes are added only when allowed, always in the order query matches, then all
        // documents.
        if (allowQueryMatches)
        {
            item = new DbRefLink();
            item.title = "Documents matching query criteria";
            item.description = "Select this option if you want to rename this field\n" +
                                            "in all documents matching your current query criteria.";
            item.scope = DocumentScope.RESULT_SET;
    
            scopeItems.add(item);
        }

        if (allowAllDocuments)
        {
            item = new DbRefLink();
            item.title = "All documents in collection";
            item.description = "Select this option if you want to rename this field in all documents in the collection.";
            item.scope = DocumentScope.ALL_DOCUMENTS;

            scopeItems.add(item);
        }

        createScopeGroup(panel);
        scopeLabel.setText("Rename this field in:");
        scopeCombo.select(0);

        return panel;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.OK_ID, "Rename", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed()
    {
        // verify new name does not contain '.'
        String newName = nameText.getText();
        // For example "a.b" gives index 1, so a warning appears and the dialog stays open with
        // focus in the name field. Only a name without '.' reaches super.okPressed.
        if (newName.indexOf('.') >= 0)
        {
            Dialogs.showWarning(getShell(), "Rename Field", "A field name cannot contain a '.'");
            nameText.setFocus();
            return;
        }
        
        super.okPressed();
    }
}
