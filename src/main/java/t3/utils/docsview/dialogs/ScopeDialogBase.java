package t3.utils.docsview.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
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

import app.utils.DbRefLink;
import app.utils.DocsViewContext;
import app.utils.ValueFormat;
import app.utils.docsview.DocumentScope;
import app.utils.document.Collection2;
import app.utils.document.FieldType;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Base of the dialogs that change a field: a field name, a value of a chosen type, and the scope
 * (this document, the query matches or the whole collection) that the change applies to.
 */
public class ScopeDialogBase extends Dialog
{
    protected final DocsViewContext context;

    protected Collection2 documentSource;
    protected String fieldName = "";
    protected FieldType fieldType;
    protected Object fieldValue;

    protected Text nameText;
    protected Label scopeLabel;
    protected Combo scopeCombo;
    protected Label scopeDescription;
    // one entry per scope combo item, in the same order; the scope field holds a DocumentScope
    protected final List<DbRefLink> scopeItems = new ArrayList<>();

    protected Combo typeCombo;
    protected Text valueText;
    protected final FieldType[] selectableTypes = FieldType.getSelectableTypes();

    private String resultName;
    private FieldType resultType;
    private Object resultValue;
    private DocumentScope resultScope = DocumentScope.CURRENT_DOCUMENT;

    public ScopeDialogBase(Shell parent, DocsViewContext context)
    {
        super(parent);
        this.context = context;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite panel = (Composite) super.createDialogArea(parent);
        ((GridLayout) panel.getLayout()).numColumns = 2;
        return panel;
    }

    protected void createNameField(Composite parent)
    {
        new Label(parent, SWT.NONE).setText("Field name:");
        nameText = new Text(parent, SWT.BORDER | SWT.SINGLE);
        nameText.setLayoutData(fillHorizontal());
        nameText.setText(fieldName == null ? "" : fieldName);
    }

    /** Builds the scope combo from scopeItems; the description of the chosen scope shows below it. */
    protected void createScopeGroup(Composite parent)
    {
        scopeLabel = new Label(parent, SWT.NONE);
        scopeLabel.setText("Scope:");
        scopeCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        scopeCombo.setLayoutData(fillHorizontal());
        for (DbRefLink item : scopeItems) {
            scopeCombo.add(item.title);
        }
        new Label(parent, SWT.NONE);
        scopeDescription = new Label(parent, SWT.WRAP);
        GridData data = fillHorizontal();
        data.widthHint = 400;
        scopeDescription.setLayoutData(data);
        scopeCombo.addListener(SWT.Selection, e -> showScopeDescription());
        scopeCombo.addListener(SWT.Modify, e -> showScopeDescription());
    }

    /** Offers the scope in the combo that createScopeGroup builds. */
    protected void addScopeItem(String title, String description, DocumentScope scope)
    {
        DbRefLink item = new DbRefLink();
        item.title = title;
        item.description = description;
        item.scope = scope;
        scopeItems.add(item);
    }

    /**
     * Adds the type combo and the value text; choosing another type puts that type's template
     * value in the text.
     */
    protected void createValueFields(Composite parent, FieldType type, String text)
    {
        new Label(parent, SWT.NONE).setText("Type:");
        typeCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        for (FieldType t : selectableTypes) {
            typeCombo.add(t.getDescription());
            if (t == type) {
                typeCombo.select(typeCombo.getItemCount() - 1);
            }
        }
        new Label(parent, SWT.NONE).setText("Value:");
        valueText = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 80;
        data.widthHint = 400;
        valueText.setLayoutData(data);
        valueText.setText(text == null ? "" : text);
        typeCombo.addListener(SWT.Selection, e -> {
            if (context instanceof ValueFormat format && selectedType() != null) {
                valueText.setText(format.toTemplateValue(selectedType()));
            }
        });
    }

    private FieldType selectedType()
    {
        int index = typeCombo.getSelectionIndex();
        return index < 0 ? null : selectableTypes[index];
    }

    private void showScopeDescription()
    {
        int index = scopeCombo.getSelectionIndex();
        scopeDescription.setText(index < 0 || scopeItems.get(index).description == null ? "" : scopeItems.get(index).description);
        scopeDescription.getParent().layout();
    }

    protected static GridData fillHorizontal()
    {
        return new GridData(SWT.FILL, SWT.CENTER, true, false);
    }

    @Override
    protected void okPressed()
    {
        // The widgets are gone after close, so what the caller reads is kept here.
        if (nameText != null) {
            resultName = nameText.getText();
        }
        if (typeCombo != null) {
            resultType = selectedType();
            if (resultType == null) {
                Dialogs.showWarning(getShell(), getShell().getText(), "Please choose a type.");
                return;
            }
            try {
                resultValue = parseValue(resultType, valueText.getText());
            }
            catch (RuntimeException e) {
                Dialogs.showWarning(getShell(), getShell().getText(), "The value is not a valid " + resultType.getDescription() + ": " + e.getMessage());
                valueText.setFocus();
                return;
            }
        }
        if (scopeCombo != null && scopeCombo.getSelectionIndex() >= 0) {
            resultScope = (DocumentScope) scopeItems.get(scopeCombo.getSelectionIndex()).scope;
        }
        super.okPressed();
    }

    public String getFieldName()
    {
        return resultName;
    }

    public FieldType getFieldType()
    {
        return resultType;
    }

    public Object getValue()
    {
        return resultValue;
    }

    public DocumentScope getScope()
    {
        return resultScope;
    }

    /**
     * The value of the type that the text stands for. Strings and code are the text itself; any
     * other type is read as a shell JSON value, such as 12, true, ISODate("...") or {"a": 1}.
     */
    protected static Object parseValue(FieldType type, String text)
    {
        switch (type) {
            case STRING:
            case CODE:
            case SYMBOL:
                return text;
            case NULL:
                return null;
            default:
                break;
        }
        Object value = Document.parse("{\"v\": " + text + "}").get("v");
        if (value instanceof Number number) {
            switch (type) {
                case NUMBER:
                    return number.doubleValue();
                case NUMBER_INT:
                    return number.intValue();
                case NUMBER_LONG:
                    return number.longValue();
                default:
                    break;
            }
        }
        return value;
    }
}
