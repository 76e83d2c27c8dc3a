package t3.eldanex.gui.collections;

import java.util.Optional;

import org.bson.Document;
import org.bson.json.JsonParseException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection2;
import eldanex.gui.CollationOptionsComposite;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The "Add Collection" dialog: the new collection's name and its options (capped size, validation
 * rules, collation and, from MongoDB 5.0, time series fields). The values are read after OK.
 */
public class CollectionOptionsDialog extends BaseDialog {

    private static final String[] VALIDATION_LEVELS = { "strict", "moderate", "off" };
    private static final String[] VALIDATION_ACTIONS = { "error", "warn" };
    private static final String[] GRANULARITIES = { "seconds", "minutes", "hours" };

    private final Connection2 connection;

    private Text nameText, maxSizeText, maxDocumentsText, validatorText, timeFieldText, metaFieldText;
    private Button cappedButton;
    private Combo levelCombo, actionCombo, granularityCombo;
    private CollationOptionsComposite collationComposite;

    private String collectionName;
    private boolean capped;
    private long maxSize, maxDocuments;
    private Document validator;
    private String validationLevel, validationAction, timeField, metaField, granularity;
    private Optional<Document> collation = Optional.empty();

    public CollectionOptionsDialog(Shell parent, Connection2 connection, String database) {
        super(parent, true);
        this.connection = connection;
        setDialogTitle("Add Collection to '" + database + "'");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(GridLayoutBuilder.create().numColumns(2).build());

        new Label(area, SWT.NONE).setText("Collection name:");
        nameText = new Text(area, SWT.BORDER);
        nameText.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Group storage = group(area, "Storage");
        cappedButton = new Button(storage, SWT.CHECK);
        cappedButton.setText("Capped collection");
        cappedButton.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        maxSizeText = labelledText(storage, "Maximum size (bytes):");
        maxDocumentsText = labelledText(storage, "Maximum documents:");
        cappedButton.addListener(SWT.Selection, e -> updateEnablement());

        Group validation = group(area, "Validation");
        new Label(validation, SWT.NONE).setText("Validator (JSON):");
        validatorText = new Text(validation, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        validatorText.setLayoutData(GridDataBuilder.create().grab(true, true).hint(300, 80).build());
        levelCombo = combo(validation, "Validation level:", VALIDATION_LEVELS);
        actionCombo = combo(validation, "Validation action:", VALIDATION_ACTIONS);
        validation.setEnabled(connection.isAtLeast(MongoServerVersion.ofMajorMinor(3, 2)));

        Group collationGroup = group(area, "Collation");
        collationComposite = new CollationOptionsComposite(collationGroup, SWT.NONE);
        collationComposite.setLayoutData(GridDataBuilder.create().span(2, 1).grab(true, false).build());

        Group timeSeries = group(area, "Time series");
        timeFieldText = labelledText(timeSeries, "Time field:");
        metaFieldText = labelledText(timeSeries, "Meta field:");
        granularityCombo = combo(timeSeries, "Granularity:", GRANULARITIES);
        timeSeries.setEnabled(connection.isAtLeast(MongoServerVersion.ofMajorMinor(5, 0)));
        timeFieldText.addListener(SWT.Modify, e -> updateEnablement());

        updateEnablement();
        return area;
    }

    private static Group group(Composite parent, String title) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(title);
        group.setLayout(GridLayoutBuilder.create().numColumns(2).build());
        group.setLayoutData(GridDataBuilder.create().span(2, 1).grab(true, false).build());
        return group;
    }

    private static Text labelledText(Composite parent, String label) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER);
        text.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        return text;
    }

    private static Combo combo(Composite parent, String label, String[] items) {
        new Label(parent, SWT.NONE).setText(label);
        Combo combo = new Combo(parent, SWT.READ_ONLY);
        combo.setItems(items);
        combo.select(0);
        return combo;
    }

    /** Size limits apply only to capped collections; the granularity only with a time field. */
    private void updateEnablement() {
        maxSizeText.setEnabled(cappedButton.getSelection());
        maxDocumentsText.setEnabled(cappedButton.getSelection());
        granularityCombo.setEnabled(!timeFieldText.getText().isBlank());
        metaFieldText.setEnabled(!timeFieldText.getText().isBlank());
    }

    @Override
    protected void okPressed() {
        String name = nameText.getText().trim();
        if (name.isEmpty()) {
            Dialogs.showError(getShell(), "Add Collection", "Please enter a collection name.");
            return;
        }
        Document parsedValidator = null;
        try {
            parsedValidator = validatorText.getText().isBlank() ? null : Document.parse(validatorText.getText());
        } catch (JsonParseException e) {
            Dialogs.showError(getShell(), "Add Collection", "The validator is not valid JSON: " + e.getMessage());
            return;
        }
        try {
            maxSize = cappedButton.getSelection() ? parseLong(maxSizeText) : 0;
            maxDocuments = cappedButton.getSelection() ? parseLong(maxDocumentsText) : 0;
        } catch (NumberFormatException e) {
            Dialogs.showError(getShell(), "Add Collection", "The size limits must be whole numbers.");
            return;
        }
        if (cappedButton.getSelection() && maxSize <= 0) {
            Dialogs.showError(getShell(), "Add Collection", "A capped collection needs a maximum size.");
            return;
        }
        collectionName = name;
        capped = cappedButton.getSelection();
        validator = parsedValidator;
        validationLevel = levelCombo.getText();
        validationAction = actionCombo.getText();
        collation = collationComposite.getCollationDocument();
        timeField = blankToNull(timeFieldText.getText());
        metaField = timeField == null ? null : blankToNull(metaFieldText.getText());
        granularity = timeField == null ? null : granularityCombo.getText();
        super.okPressed();
    }

    private static long parseLong(Text text) {
        return text.getText().isBlank() ? 0 : Long.parseLong(text.getText().trim());
    }

    private static String blankToNull(String s) {
        return s == null || s.isBlank() ? null : s.trim();
    }

    public String getCollectionName() {
        return collectionName;
    }

    public boolean isCapped() {
        return capped;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public long getMaxDocuments() {
        return maxDocuments;
    }

    /** The validator document, or null when none was entered. */
    public Document getValidator() {
        return validator;
    }

    public String getValidationLevel() {
        return validationLevel;
    }

    public String getValidationAction() {
        return validationAction;
    }

    public Optional<Document> getCollation() {
        return collation;
    }

    /** The time field, or null for a collection that is not a time series. */
    public String getTimeField() {
        return timeField;
    }

    public String getMetaField() {
        return metaField;
    }

    public String getGranularity() {
        return granularity;
    }
}
