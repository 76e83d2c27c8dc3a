/*
 * Asks for a JSON query that selects the documents to delete, and keeps the editor text when
 * Delete is pressed so getQuery can return it. A preset combo fills the editor with an empty
 * query, the collection view's search query or the selection query. The selection preset is
 * offered only when setSelectionQuery gave a non-empty value before the dialog area was built.
 * Validate JSON checks the text without closing the dialog. When the app is not read-only and the
 * dialog is not restricted, a checkbox decides whether deleted documents go to collection history;
 * its default follows the history policy.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.AppInfo;
import app.utils.Platform;
import app.utils.connman.HistorySetting;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.source.ScriptEditor;
import t3.utils.editor.source.TextEscaper;
import app.utils.gui.PopupFactory;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.DocsViewBase;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.jsoneditor.JsonValidator;
import app.utils.uuid.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;

/*
 * dialog prompting query for documents to delete; query is validated
 */
public class DeleteDocumentsDialog extends DocsViewBase
{
    private final JsonValidator validator;
    private final HistorySetting historyPolicy;

    private ScriptEditor queryEditor;
    /**
     * Stays "{}" until the dialog is confirmed, when okPressed overwrites it with the editor text.
     */
    private String query = "{}";
    private QueryMode queryMode = QueryMode.SEARCH_QUERY;
    /**
     * Set through the escaping setters. If selectionQuery is empty when the dialog area is built,
     * the "Selected Document(s)" preset is left out.
     */
    private String selectionQuery = "";
    private String searchQuery = "";
    private Combo presetCombo;
    private final TextEscaper escaper;
    /**
     * Remains false when the history panel is not built.
     */
    boolean addToHistory = false;
    private boolean restricted;

    public DeleteDocumentsDialog(Shell parent, JsonValidator validator, HistorySetting historyPolicy, boolean restricted)
    {
        super(parent);

        this.validator = validator;
        this.historyPolicy = historyPolicy;
        this.restricted = restricted;
        // The TextEscaper is built from the configured editor tab width, the same value later
        // passed to configureViewer.
        int editorFlags = AppSettings.getInstance().getEditorTabWidth();
        escaper = new TextEscaper(editorFlags);

        setTitle("Delete Documents");
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        parent.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        // Id 3 is neither OK nor Cancel, so JFace's default buttonPressed ignores it and
        // validation runs only through the attached listener.
        Button button = createButton(parent, 3, "&Validate JSON", false);
        button.addSelectionListener(new ValidateJsonListener(this));

        // add spacer
        Label spacer = new Label(parent, SWT.NONE);
        spacer.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        // increase the number of columns in parent
        GridLayout layout = ((GridLayout)parent.getLayout());
        // createButton adds a column per button, but the spacer label is created directly, so one
        // column is added by hand. Unequal widths let the grabbing spacer take the spare room
        // between Validate and the other buttons.
        layout.numColumns++;
        layout.makeColumnsEqualWidth = false;

        // Only the order changes: Delete comes before Cancel on Windows and after it elsewhere.
        // Neither button is made the default.
        if (Platform.isWindows())
        {
            createButton(parent, IDialogConstants.OK_ID, "&Delete", false);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }
        else
        {
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
            createButton(parent, IDialogConstants.OK_ID, "&Delete", false);
        }
    }

    @Override
    protected void okPressed()
    {
        // The text is copied before super.okPressed closes the dialog, because getQuery is read
        // after the editor widget is gone.
        query = queryEditor.getText();
        super.okPressed();
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite panel = (Composite)super.createDialogArea(parent);
        panel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(500, 350).build());
        panel.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).spacing(10, 10).margins(10, 10).build());

        Label messageLabel = new Label(panel, SWT.WRAP);
        messageLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        messageLabel.setText("Delete document(s) matching the query below:");

        this.queryEditor = new ScriptEditor(panel, SWT.BORDER, EditorLanguage.JAVA_JSON, 1030);
        queryEditor.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, true).build());
        // Any change to the editor text clears the preset combo's selection.
        queryEditor.getViewer().getTextWidget().addModifyListener(e -> {
            if (presetCombo.getSelectionIndex() >= 0)
                presetCombo.deselectAll();
        });

        int editorFlags = AppSettings.getInstance().getEditorTabWidth();
        queryEditor.configureViewer(editorFlags);

        // preset combo
        Composite combos = new Composite(panel, SWT.NONE);
        combos.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        combos.setLayout(PopupFactory.createGridLayout(2));

        Label label = new Label(combos, SWT.NONE);
        label.setText("Apply predefined query:");

        presetCombo = (Combo) WidgetFactory.DEFAULT.createCombo(combos);

        presetCombo.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.FILL).grab(false, false).build());
        presetCombo.add("All Documents");
        presetCombo.add("Search Query from Collection View");
        // The third preset is added only for a non-empty selection query. SELECTION mode otherwise
        // falls back to SEARCH_QUERY, so the switch never selects a missing index 2.
        if (!selectionQuery.isEmpty())
            presetCombo.add("Selected Document(s)");
        else if (queryMode == QueryMode.SELECTION)
            queryMode = QueryMode.SEARCH_QUERY;

        // select() raises no selection event, so PresetQueryListener does not run here and this
        // call does not fill the editor.
        switch (queryMode)
        {
        case SEARCH_QUERY:  presetCombo.select(1); break;
        case ALL:           presetCombo.select(0); break;
        case SELECTION:     presetCombo.select(2); break;
        }
        presetCombo.addSelectionListener(new PresetQueryListener(this));

        if (!AppInfo.getInstance().isReadOnly() && !restricted)
        {
            Composite historyPanel = new Composite(panel, SWT.NONE);
            historyPanel.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(-1, 5).build());
            historyPanel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

            Button addToHistory = new Button(historyPanel, SWT.CHECK);
            addToHistory.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
            addToHistory.setText("Add documents deleted through this operation to collection history.");

            // GLOBAL_DEFAULT follows the application-wide history setting; any other policy
            // enables the option only when it is ALWAYS_ENABLED. The same value sets the
            // checkbox's enabled state, its tick and the field, so a disabled option is also
            // unticked.
            boolean isEnabled = historyPolicy == HistorySetting.GLOBAL_DEFAULT ?
                        AppSettings.getInstance().isEnableCollectionHistory() :
                        historyPolicy == HistorySetting.ALWAYS_ENABLED;
            addToHistory.setEnabled(isEnabled);
            addToHistory.setSelection(isEnabled);
            this.addToHistory = isEnabled;
            addToHistory.addSelectionListener(new OptionsPage(this, addToHistory));

            Text text = new Text(historyPanel, SWT.WRAP);
            text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
            text.setBackground(historyPanel.getBackground());
            text.setText("This may increase the time necessary to complete this operation.");
            text.setEnabled(isEnabled);
        }

        return panel;
    }
    
    public boolean shouldAddToHistory()
    {
        // Read-only mode gives false even when the field is true.
        return addToHistory && !AppInfo.getInstance().isReadOnly();
    }

    protected void applyPresetQuery()
    {
        // Indexes follow the order the items were added: 0 puts in an escaped "{}", 1 the search
        // query and 2 the selection query. With no selection (-1) the text is left unchanged.
        switch (presetCombo.getSelectionIndex())
        {
        case 0:
            queryEditor.setDocumentText(escaper.escape("{}"));
            break;
        case 1:
            queryEditor.setDocumentText(searchQuery);
            break;
        case 2:
            queryEditor.setDocumentText(selectionQuery);
            break;
        }
    }

    /**
     * @return query text taken from the query editor when the dialog was confirmed
     */
    public String getQuery()
    {
        return query;
    }

    protected void validateQuery()
    {
        try
        {
            // Validation here always uses non-strict mode.
            validator.validateJson(queryEditor.getText(), false);
        }
        catch (JsonValidationException exc)
        {
            Dialogs.showInfo(getShell(), "JSON Validation", "Query JSON is not valid:\n\n" + exc.getMessage() +
                    " at line " + exc.getLine() + ", col " + exc.getColumn());
            // On error the caret moves to the error offset and focus returns to the editor. The
            // method then returns before the success message.
            queryEditor.selectRange(exc.getOffset(), exc.getOffset());
            queryEditor.getViewer().getTextWidget().setFocus();
        
            return;
        }

        Dialogs.showInfo(getShell(), "JSON Validation", "Query JSON is valid.");
    }

    @Override
    protected void resetPresetSelection()
    {
        // Resetting re-applies whichever preset is currently selected in the combo.
        applyPresetQuery();
    }

    public void setSelectionQuery(String query)
    {
        this.selectionQuery = escaper.escape(query);
    }

    public void setSearchQuery(String searchQuery)
    {
        this.searchQuery = escaper.escape(searchQuery);
    }

    public void setQueryMode(QueryMode queryMode)
    {
        this.queryMode = queryMode;
    }
}
