package t3.eldanex.gui.validator;

import org.bson.Document;
import org.bson.json.JsonParseException;
import org.bson.json.JsonWriterSettings;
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

import app.utils.connman.Connection2;
import t3.eldanex.gui.validation.ValidationRules;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Edits the validation rules of one collection: the validator document as JSON, the validation
 * level and the validation action. OK leaves the edited rules in getValidationInfo().
 */
public class ValidatorDialog extends Dialog
{
    private static final String[] LEVELS = { "off", "moderate", "strict" };
    private static final String[] ACTIONS = { "error", "warn" };
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().indent(true).build();

    private final Connection2 connection;
    private final String databaseName;
    private String collectionName;
    private ValidationRules validationInfo = new ValidationRules();

    private Text validatorText;
    private Combo levelCombo;
    private Combo actionCombo;

    public ValidatorDialog(Shell parent, Connection2 connection, String databaseName)
    {
        super(parent);
        this.connection = connection;
        this.databaseName = databaseName;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public void setCollectionName(String collectionName)
    {
        this.collectionName = collectionName;
    }

    public void setValidationInfo(ValidationRules rules)
    {
        this.validationInfo = rules;
    }

    /** The rules as shown when the dialog opened, or as edited once OK was pressed. */
    public ValidationRules getValidationInfo()
    {
        return validationInfo;
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        String server = connection == null ? "" : connection.getConnectionInfo().getDisplayString() + " > ";
        newShell.setText("Validator - " + server + databaseName + "." + collectionName);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite panel = (Composite) super.createDialogArea(parent);
        panel.setLayout(new GridLayout(2, false));

        Label label = new Label(panel, SWT.NONE);
        label.setText("Validator (JSON):");
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

        validatorText = new Text(panel, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        textData.widthHint = 500;
        textData.heightHint = 300;
        validatorText.setLayoutData(textData);
        Document validator = validationInfo.validator;
        validatorText.setText(validator == null ? "{}" : validator.toJson(JSON));

        levelCombo = createCombo(panel, "Validation level:", LEVELS, validationInfo.validationLevel);
        actionCombo = createCombo(panel, "Validation action:", ACTIONS, validationInfo.validationAction);
        return panel;
    }

    private static Combo createCombo(Composite panel, String title, String[] items, String value)
    {
        new Label(panel, SWT.NONE).setText(title);
        Combo combo = new Combo(panel, SWT.READ_ONLY);
        combo.setItems(items);
        combo.setText(value == null ? items[items.length - 1] : value);
        if (combo.getSelectionIndex() < 0) {
            combo.select(items.length - 1);
        }
        return combo;
    }

    @Override
    protected void okPressed()
    {
        String json = validatorText.getText().trim();
        Document validator;
        try {
            validator = json.isEmpty() ? new Document() : Document.parse(json);
        } catch (JsonParseException | IllegalArgumentException e) {
            Dialogs.showError(getShell(), "Validator", "The validator is not a valid JSON document", e);
            return;
        }
        ValidationRules rules = new ValidationRules();
        rules.validator = validator;
        rules.validationLevel = levelCombo.getText();
        rules.validationAction = actionCombo.getText();
        validationInfo = rules;
        super.okPressed();
    }
}
