/*
 * A resizable dialog that edits a string in a ScriptEditor, with a word-wrap check box on the left
 * of the button bar and OK/Cancel on the right. A value passed to setValue is stored in the text
 * field and copied into the editor when the dialog area is built. okPressed is the only place that
 * copies it back, so a cancelled dialog keeps the earlier text. Word-wrap changes rebuild the
 * editor while keeping its content and selection, and the optional message label is rebuilt below
 * it.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform;
import t3.utils.actions.ActionIdBinder;
import t3.utils.keys.KeyBindings;
import t3.utils.keys.KeyListenerFactory;
import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.source.JsonEditorHost;
import t3.utils.editor.source.ScriptEditor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class MultilineEditorDialog extends EditorDialog implements JsonEditorHost
{
    private final String title;
    private final EditorLanguage language;
    /**
     * Holds the last value given or confirmed. It starts empty so createEditor never puts null
     * text into the editor.
     */
    private String text = "";
    private Composite dialogComposite;
    /**
     * Replaced whenever recreateEditor runs, so other code must not keep its own reference to it.
     */
    public ScriptEditor editor;
    private Label messageLabel;
    protected boolean readOnly;
    protected Button okButton;
    private String message = null;
    protected Button wordWrapButton;

    /**
     * Plain text, editable, no message and no DocsViewContext.
     */
    public MultilineEditorDialog(Shell parentShell)
    {
        this(parentShell, "Multiline Editor: Text", EditorLanguage.NO_LANGUAGE);
    }

    private MultilineEditorDialog(Shell parentShell, String title, EditorLanguage language)
    {
        this(parentShell, title, language, false);
    }

    private MultilineEditorDialog(Shell parentShell, String title, EditorLanguage language, boolean readOnly)
    {
        super(parentShell, null);
        this.title = title;
        this.language = language;
        this.readOnly = readOnly;
    }

    protected MultilineEditorDialog(Shell parentShell, String title, EditorLanguage language, boolean readOnly, String message)
    {
        super(parentShell, null);
        this.title = title;
        this.language = language;
        this.readOnly = readOnly;
        this.message = message;
    }

    @Override
    protected boolean isResizable()
    {
        return true;
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        // Dialog builds the dialog area before the button bar, so the editor already exists when
        // createButtonsForButtonBar reads its word-wrap state.
        this.dialogComposite = (Composite) super.createDialogArea(parent);
        this.dialogComposite.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).spacing(10, 10).margins(10, 10).build());
        createEditor();
        return this.dialogComposite;
    }

    @Override
    protected Control createButtonBar(Composite parent)
    {
        Control buttonBar = super.createButtonBar(parent);
        // The bar spans the full width so the padding label added later has space to grab.
        buttonBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        return buttonBar;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        ((GridLayout) parent.getLayout()).numColumns += 1;
        // Dialog.createButton adds one column per button it makes, but this check box is created
        // directly, so the column count was raised by hand just above.
        this.wordWrapButton = new Button(parent, SWT.CHECK);
        this.wordWrapButton.setText("Enable word wrap");
        this.wordWrapButton.addSelectionListener(new WordWrapListener(this));
        this.wordWrapButton.setSelection(this.editor.isWordWrap());
        addPadding(parent);
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        // A read-only dialog shows the text but leaves OK disabled, and no modify listener is
        // added that could enable it again.
        if(this.readOnly)
        {
            okButton.setEnabled(false);
        }
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    public String getSettingsKey()
    {
        return "DialogEditorMultiline";
    }

    @Override
    public void setWordWrap(boolean on)
    {
        // The editor is rebuilt rather than changed in place. wordWrapButton is null until the
        // button bar has been built, so the check box is synced only once it exists.
        recreateEditor();
        if(this.wordWrapButton == null) return;
        this.wordWrapButton.setSelection(on);
    }

    private void recreateEditor()
    {
        // There is nothing to rebuild before the dialog area exists or after the editor has been
        // disposed.
        if(WidgetUtils.isNullOrDisposed(this.editor)) return;
        String text = editor.getText();
        final int[] selections = editor.getSelectionRanges();
        this.editor.dispose();
        this.editor = null;
        // The label is disposed too because createEditor adds a new one after the editor. Keeping
        // the old label would leave it above the new editor and duplicate it.
        if(!WidgetUtils.isNullOrDisposed(this.messageLabel))
        {
            this.messageLabel.dispose();
            this.messageLabel = null;
        }
        createEditor();
        // createEditor filled the new editor from the text field, which holds the last committed
        // value, so the unconfirmed text saved above is written over it.
        editor.setDocumentText(text);
        editor.setSelectionRanges(selections);
        // Lays out the whole subtree so the replaced children get their sizes.
        dialogComposite.layout(true,true);
    }

    private void createEditor()
    {
        int flags = 516;
        // JAVA_JSON adds one more bit to the editor flags.
        if(language == EditorLanguage.JAVA_JSON)
            flags |= 0x400;
        this.editor = new ScriptEditor(this.dialogComposite, (Platform.isMac() ? 0 : SWT.BORDER) | SWT.MULTI | SWT.WRAP | 4 | 0x10, this.language, flags, this);
        this.editor.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(450, WidgetUtils.linesToHeight(this.editor.getLineHeight()) * 10).build());
        this.editor.setText(this.text);
        KeyBindings shortcuts = new KeyBindings();
        // A MOD1 key combination, as matched by ActionIdBinder with a plain modifier mask,
        // confirms the dialog from inside the editor as OK would.
        shortcuts.withCondition((modifierMask, keyCode) -> ActionIdBinder.matches(SWT.MOD1, keyCode) && WidgetUtils.isPlainModifier(modifierMask))
            .perform(this::okPressed);
        this.editor.addKeyListener(KeyListenerFactory.create(shortcuts));
        // Added after setText so filling the editor does not touch okButton, which is created
        // later with the button bar. For example, text "  " strips to empty and disables OK, while
        // "a" enables it.
        if(!readOnly)
        {
            this.editor.addTextModifyListener((ModifyListener) mevt -> okButton.setEnabled(! editor.getText().strip().isEmpty()));
        }
        if(message != null)
        {
            messageLabel = new Label(dialogComposite, SWT.WRAP);
            messageLabel.setLayoutData(GridDataBuilder.create().grab(true, false).hint(450, SWT.DEFAULT).build());
            messageLabel.setFont(FontUtils.getFontForDisplay(FontKind.DIALOG_TITLE_DESCRIPTION_FONT, getShell().getDisplay()));
            messageLabel.setText(message);
        }
    }

    @Override
    public void setValue(Object value)
    {
        // null is ignored, so the previous text, initially the empty string, stays in place.
        if(null == value) return;
        this.text = value.toString();
        // Before the dialog opens the editor does not exist yet, and the value reaches it later
        // through createEditor.
        if(this.editor != null)
            this.editor.setText(this.text);
    }

    public String getText()
    {
        return this.text;
    }

    @Override
    protected void okPressed()
    {
        this.text = editor.getText();
        super.okPressed();
    }

    @Override
    protected void initializeBounds()
    {
        super.initializeBounds();
        // The first computed size becomes the minimum, so the dialog can grow but never shrink
        // below its initial layout.
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    public Object getValue()
    {
        return this.getText();
    }
}
