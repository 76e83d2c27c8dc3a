/*
 * Lets the user type a new JSON document and passes its text to a consumer the caller supplies.
 * The editor starts with initialText, or with a template whose _id follows the configured default
 * id type. Add, Add & Continue, Validate and Format each run the validator first and stop on an
 * error, showing where it is and moving the caret there. Add passes the text on and closes the
 * dialog. Add & Continue passes it on, disables both add buttons and keeps the dialog open until
 * showResult re-enables them; toggling word wrap rebuilds the editor and message label but keeps
 * the text and selection.
 */
package t3.utils.docsview.dialogs;

import java.util.function.Consumer;

import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.JsonWriterOptions;
import app.utils.Platform;
import t3.utils.bson.UuidGenerator;
import t3.utils.bson.shell.ObjectIdSerializer;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.source.JsonEditorHost;
import t3.utils.editor.source.ScriptEditor;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.DocsViewBase;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.jsoneditor.JsonValidator;
import app.utils.uuid.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class AddDocumentDialog extends DocsViewBase implements JsonEditorHost
{
    public static final int VALIDATE_BUTTON_ID = 1024;
    public static final int ADD_AND_CONTINUE_BUTTON_ID = 1025;
    private static final int FORMAT_BUTTON_ID = 100;

    /**
     * Receives the editor text on Add and on Add & Continue, so it must be set before either
     * button is used.
     */
    private Consumer<String> onAccept;
    private Composite add;
    /**
     * Package-visible and replaced by refreshEditor, so a reference held elsewhere goes stale
     * after a word-wrap change.
     */
    ScriptEditor editor;
    private final JsonValidator validator;
    private final int initialRows = 6;
    private Label messageLabel;
    private Button wordWrapButton;
    private String initialText;
    /**
     * Passed to the validateJson call in hasValidationError.
     */
    private boolean strictMode;

    public AddDocumentDialog(Shell parent, JsonValidator validator, boolean strictMode)
    {
        super(parent);
        this.validator = validator;
        this.strictMode = strictMode;

        setHelpPrefix("AddDocDialog_");
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText("Insert JSON Document");
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite panel = parent;

        panel.setLayout(GridLayoutBuilder.create()
                .numColumns(1)
                .equalWidth(false)
                .build());

        // create editor panel
        Composite editorComposite = createEditorComposite(panel);
        // The minimum height is the height of 20 editor lines, passed through computeHeight, and
        // the minimum width is 640.
        editorComposite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true)
                .minSize(640, WidgetUtils.computeHeight(editor.getLineHeight() * 20)).build());

        // The initial text is read only here, so setInitialText has to be called before the dialog
        // opens.
        String text = initialText == null ? buildTemplateJson() : initialText;
        editor.getDocument().set(text);

        return editorComposite;
    }

    /*
     * add a nice _id based on type defined in the preferences
     */
    protected String buildTemplateJson()
    {
        StringBuilder builder = new StringBuilder();

        // Each branch writes a three-line object whose _id line is indented by four spaces. Offset
        // 6 (one brace, one newline, four spaces) therefore lands just before "_id". For
        // STRING_OBJECT_ID the id is the ObjectId's 24-hex-character string in quotes.
        switch (AppSettings.getInstance().getDefaultIdType())
        {
        case OBJECT_ID:
            builder.append("{\n");
            builder.append("    \"_id\" : ");

            ObjectIdSerializer s = new ObjectIdSerializer();
            s.write(new ObjectId(), builder, JsonWriterOptions.NONE);

            builder.append('\n');
            builder.append('}');
            break;

        case STRING_OBJECT_ID:
            builder.append("{\n");
            builder.append("    \"_id\" : \"");
            builder.append(new ObjectId().toString());
            builder.append("\"\n");
            builder.append('}');
            break;

        case UUID:
            builder.append("{\n");
            builder.append("    \"_id\" : UUID(\"");
            builder.append(new UuidGenerator().generate());
            builder.append("\")\n");
            builder.append('}');
            break;

        case STRING_UUID:
            builder.append("{\n");
            builder.append("    \"_id\" : \"");
            builder.append(new UuidGenerator().generate());
            builder.append("\"\n");
            builder.append('}');
            break;

        default:
            // With no matching id type the middle line holds only the four-space indent, so offset
            // 6 puts the caret on that empty line.
            builder.append("{\n    \n}");
            break;
        }

        return builder.toString();
    }

    protected Composite createEditorComposite(Composite parent)
    {
        add = new Composite(parent, SWT.NONE);
        add.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).spacing(5, 5).margins(5, 5).build());

        createEditor();

        // Posted to run later on the UI thread, after createDialogArea has put the text into the
        // document, so offset 6 exists when it is selected.
        getShell().getDisplay().asyncExec(() -> {
            editor.selectRange(6, 6);
            editor.focusEditor();
        });

        return add;
    }

    private void createMessageLabel(Composite parent)
    {
        messageLabel = new Label(parent, SWT.NONE);
        messageLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        messageLabel.setText("");
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, VALIDATE_BUTTON_ID, "&Validate JSON", false);
        createButton(parent, FORMAT_BUTTON_ID, "Format JSON", false);

        // increase the number of columns of parent
        GridLayout layout = ((GridLayout)parent.getLayout());
        // createButton adds a grid column for each button it makes, but this checkbox is created
        // directly, so the column count is raised by hand to keep the bar in one row.
        layout.numColumns++;
        wordWrapButton = new Button(parent, SWT.CHECK);
        wordWrapButton.setText("Enable word wrap");
        wordWrapButton.addSelectionListener(new AuthSettings(this));
        // The checkbox starts matching the editor's current wrap state, and setWordWrap keeps the
        // two in step afterwards.
        wordWrapButton.setSelection(editor.isWordWrap());

        addSpacer(parent);

        // Only the order differs by platform. On Mac, Cancel comes first and the default Add
        // button comes last; elsewhere the order is reversed. "&&" shows a literal ampersand and
        // "&C" marks the mnemonic.
        if (Platform.isMac())
        {
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
            createButton(parent, ADD_AND_CONTINUE_BUTTON_ID, "Add && &Continue", false);
            createButton(parent, IDialogConstants.OK_ID, "&Add Document", true);
        }
        else
        {
            createButton(parent, IDialogConstants.OK_ID, "&Add Document", true);
            createButton(parent, ADD_AND_CONTINUE_BUTTON_ID, "Add && &Continue", false);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }
    }

    /** Adds a column with an empty label that grabs the free width of the button bar. */
    protected void addSpacer(Composite parent)
    {
        ((GridLayout) parent.getLayout()).numColumns++;
        Label spacer = new Label(parent, SWT.NONE);
        spacer.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        // Overriding this replaces JFace's default OK and Cancel handling. OK closes only through
        // addDocument after validation, and Cancel calls close() directly.
        switch (buttonId)
        {
        case IDialogConstants.OK_ID:
            addDocument();
            break;
            
        case ADD_AND_CONTINUE_BUTTON_ID:
            addAndContinue();
            break;

        case VALIDATE_BUTTON_ID:
            validateDocument();
            break;

        case FORMAT_BUTTON_ID:
            formatDocument();
            break;

        case IDialogConstants.CANCEL_ID:
            cancel();
            break;

        default:
            Logger.warn(String.format("unrecognized button id: %d", buttonId));
            break;
        }
    }

    public void setOnAccept(Consumer<String> onAccept)
    {
        this.onAccept = onAccept;
    }

    public void setInitialText(String text)
    {
        initialText = text;
    }

    public String getJsonText()
    {
        return editor.getDocument().get();
    }

    private void focusEditor()
    {
        editor.getViewer().getTextWidget().setFocus();
    }

    private void addDocument()
    {
        if (hasValidationError())
            return;

        // The text is read and handed over before super.okPressed closes the dialog, while the
        // editor still exists.
        onAccept.accept(getJsonText());
        super.okPressed();
    }

    private void cancel()
    {
        close();
    }

    private void validateDocument()
    {
        if (hasValidationError())
            return;

        Dialogs.showInfo(getShell(), "JSON Validation", "Document contains valid JSON.");
        focusEditor();
    }

    private void addAndContinue()
    {
        if (hasValidationError())
            return;

        // Both add buttons stay disabled until showResult re-enables them, and the dialog stays
        // open for further input.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
        getButton(ADD_AND_CONTINUE_BUTTON_ID).setEnabled(false);

        onAccept.accept(getJsonText());
        focusEditor();
    }

    private void formatDocument()
    {
        if (hasValidationError())
            return;

        editor.formatCode();
    }

    @Override
    public String getSettingsKey()
    {
        return "AddDocDialog";
    }

    @Override
    public void setWordWrap(boolean enable)
    {
        // The editor is rebuilt first. If the button bar is not built yet, the checkbox is null
        // and only the rebuild runs.
        refreshEditor();
        if (wordWrapButton == null)
            return;

        wordWrapButton.setSelection(enable);
    }

    private void refreshEditor()
    {
        // There is nothing to rebuild before the editor exists or after it has been disposed.
        if (!WidgetUtils.isAlive(editor))
            return;

        // The text and selection ranges are saved before dispose and copied into the new editor
        // afterwards.
        String text = getJsonText();
        int[] selection = editor.getSelectionRanges();
        editor.dispose();

        editor = null;

        // The label is disposed as well because createEditor makes a fresh one. Otherwise the old
        // label would stay above the new editor in the single-column grid.
        if (WidgetUtils.isAlive(messageLabel))
        {
            messageLabel.dispose();
            messageLabel = null;
        }

        createEditor();

        editor.setDocumentText(text);
        editor.setSelectionRanges(selection);
        // Lays out all descendants so the new editor and label take the place of the disposed
        // ones.
        add.layout(true, true);
    }

    public void createEditor()
    {
        // The editor is created before the message label so the label sits below it. This dialog
        // is passed as the JsonEditorHost, and the minimum height is 10 line heights.
        editor = new ScriptEditor(add, SWT.BORDER, EditorLanguage.JAVA_JSON, 1542, this);
        editor.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).minSize(450, 10 * WidgetUtils.computeHeight(editor.getLineHeight())).build());

        createMessageLabel(add);
    }

    public void showResult(String json, String message)
    {
        Button okButton = getButton(IDialogConstants.OK_ID);
        Button addAndContinueButton = getButton(ADD_AND_CONTINUE_BUTTON_ID);
        // Returns early when the button bar has not been created, leaving the label and the text
        // unchanged.
        if (okButton == null || addAndContinueButton == null)
            return;

        okButton.setEnabled(true);
        addAndContinueButton.setEnabled(true);

        messageLabel.setText(message);

        // A null json only re-enables the buttons and shows the message. Otherwise the text is
        // replaced and the caret goes to offset 6, the start of the first key in a
        // four-space-indented object.
        if (json == null)
            return;

        editor.getDocument().set(json);
        editor.selectRange(6, 6);
    }

    /**
     * Returns true after reporting the error, so every caller stops. The caret moves to the
     * error's character offset, and the message adds its line and column.
     */
    private boolean hasValidationError()
    {
        try
        {
            validator.validateJson(getJsonText(), strictMode);
        }
        catch (JsonValidationException exc)
        {
            Dialogs.showInfo(getShell(), "JSON Validation", exc.getMessage() + " at line " + exc.getLine() +
                    ", col " + exc.getColumn());
            editor.selectRange(exc.getOffset(), exc.getOffset());
            return true;
        }
        
        return false;
    }
}
