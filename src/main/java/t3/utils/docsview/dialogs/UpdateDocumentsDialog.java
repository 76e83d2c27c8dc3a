package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.Dialogs;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.jsoneditor.JsonValidator;

/**
 * Asks for the query that picks the documents to update, the update itself, and whether to upsert,
 * update several documents and read the update as an aggregation pipeline.
 */
public class UpdateDocumentsDialog extends Dialog
{
    private final JsonValidator validator;
    private final boolean pipelineSupported;
    private boolean multi;
    private boolean upsert;
    private boolean pipeline;

    private String query = "{}";
    private String searchQuery = "";
    private String selectionQuery = "";
    private String update = "{ $set: {} }";
    private PredefinedQuery predefinedQuery = PredefinedQuery.SEARCH_QUERY;

    private Text queryText;
    private Text updateText;
    private Combo presetCombo;
    private Button upsertButton;
    private Button multiButton;
    private Button pipelineButton;

    public UpdateDocumentsDialog(Shell parent, JsonValidator validator, boolean pipelineSupported, boolean multi)
    {
        super(parent);
        this.validator = validator;
        this.pipelineSupported = pipelineSupported;
        this.multi = multi;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText("Update Documents");
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite panel = (Composite) super.createDialogArea(parent);
        ((GridLayout) panel.getLayout()).numColumns = 2;

        new Label(panel, SWT.NONE).setText("Update document(s) matching the query:");
        presetCombo = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
        presetCombo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
        // the items follow the order of PredefinedQuery; the selection item only with a selection
        presetCombo.add("Search Query from Collection View");
        presetCombo.add("All Documents");
        if (!selectionQuery.isEmpty()) {
            presetCombo.add("Selected Document(s)");
        }
        else if (predefinedQuery == PredefinedQuery.SELECTION) {
            predefinedQuery = PredefinedQuery.SEARCH_QUERY;
        }
        presetCombo.select(predefinedQuery.ordinal());
        presetCombo.addListener(SWT.Selection, e -> applyPreset());

        queryText = createJsonText(panel, 80);
        applyPreset();

        Label updateLabel = new Label(panel, SWT.NONE);
        updateLabel.setText("Update:");
        updateLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        updateText = createJsonText(panel, 120);
        updateText.setText(update);

        upsertButton = createCheck(panel, "Upsert (insert a document when none matches)", upsert);
        multiButton = createCheck(panel, "Update all matching documents (not only the first)", multi);
        pipelineButton = createCheck(panel, "The update is an aggregation pipeline", pipeline);
        pipelineButton.setEnabled(pipelineSupported);
        return panel;
    }

    private static Text createJsonText(Composite parent, int height)
    {
        Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        data.widthHint = 500;
        data.heightHint = height;
        text.setLayoutData(data);
        return text;
    }

    private static Button createCheck(Composite parent, String label, boolean selected)
    {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(label);
        button.setSelection(selected);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        return button;
    }

    private void applyPreset()
    {
        switch (presetCombo.getSelectionIndex()) {
            case 0:
                queryText.setText(searchQuery.isEmpty() ? query : searchQuery);
                break;
            case 1:
                queryText.setText("{}");
                break;
            case 2:
                queryText.setText(selectionQuery);
                break;
            default:
                break;
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.DETAILS_ID, "&Validate JSON", false);
        createButton(parent, IDialogConstants.OK_ID, "&Update", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        if (buttonId == IDialogConstants.DETAILS_ID) {
            validate();
            return;
        }
        super.buttonPressed(buttonId);
    }

    private void validate()
    {
        try {
            validator.validateJson(queryText.getText(), false);
            validator.validateJson(updateText.getText(), false);
        }
        catch (JsonValidationException e) {
            Dialogs.showInfo(getShell(), "JSON Validation", "JSON is not valid:\n\n" + e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
            return;
        }
        Dialogs.showInfo(getShell(), "JSON Validation", "Query and update JSON are valid.");
    }

    @Override
    protected void okPressed()
    {
        // The widgets are gone after close, so what the caller reads is kept here.
        query = queryText.getText();
        update = updateText.getText();
        upsert = upsertButton.getSelection();
        multi = multiButton.getSelection();
        pipeline = pipelineButton.getSelection();
        super.okPressed();
    }

    /** The query of the search preset, which the dialog starts with. */
    public void setQuery(String query)
    {
        this.query = query == null ? "{}" : query;
        this.searchQuery = this.query;
    }

    public void setSelectionQuery(String selectionQuery)
    {
        this.selectionQuery = selectionQuery == null ? "" : selectionQuery;
    }

    public void selectQuery(PredefinedQuery predefinedQuery)
    {
        this.predefinedQuery = predefinedQuery;
    }

    public void setUpdate(String update)
    {
        this.update = update;
    }

    public String getQuery()
    {
        return query;
    }

    public String getUpdate()
    {
        return update;
    }

    public boolean isUpsert()
    {
        return upsert;
    }

    public boolean isMulti()
    {
        return multi;
    }

    public boolean isPipeline()
    {
        return pipeline;
    }
}
