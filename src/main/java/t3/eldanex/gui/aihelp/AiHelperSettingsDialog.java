/*
 * Dialog where the user enters, reveals and submits the OpenAI API key. createDialogArea builds
 * the text field and wires ApiKeyModifyListener, RevealPasswordListener and ApiKeyLinkListener,
 * each holding a reference back to this dialog. ApiKeyModifyListener copies every edit into apiKey
 * and toggles saveButton, so these package-private fields are shared state. JFace builds the
 * dialog area before the button bar, which is why saveButton can still be null while the stored
 * key is loaded. Pressing Save closes the dialog with SAVE_ID, and the caller then reads the key
 * through getApiKey.
 */
package t3.eldanex.gui.aihelp;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform;
import t3.utils.crypto.passwords.Credentials2;
import app.utils.gui.WarningBanner;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.settings.PolicySettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * provides a form to input and store an Open AI api key in the secure-store.
 */
public class AiHelperSettingsDialog extends BaseDialog {
    /**
     * Custom button id for Save, handled in buttonPressed; the Close button uses the standard OK id.
     */
    private static final int SAVE_ID = IDialogConstants.CLIENT_ID;

    private final char clearEchoChar = '\0';
    /**
     * Mask character that RevealPasswordListener puts back when the key is hidden again; it is
     * fixed per platform in the constructor.
     */
    final char echoChar;
    private final boolean passwordRevealDisabled = PolicySettings.isShowPasswordDisabled();
    /**
     * Updated by ApiKeyModifyListener on every edit, including the edit made when a stored key is
     * loaded into the field.
     */
    String apiKey;
    private final Credentials2 secureStore;
    /**
     * Null until createButtonsForButtonBar runs, which happens after the dialog area has been
     * built.
     */
    Button saveButton;

    protected AiHelperSettingsDialog(Shell parentShell, Credentials2 secureStore) {
        super(parentShell);
        // Mac and Windows get a filled circle as the mask character, and every other platform gets
        // an asterisk.
        if(Platform.isMac() || Platform.isWindows()){
            this.echoChar = '\u25cf';
        } else {
            this.echoChar = '*';
        }
        this.secureStore = secureStore;
    }


    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = new Composite(parent, SWT.NONE);
        setDialogTitle("AI Helper Settings");
        dialogArea.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .minSize(460, 220)
                .hint(460, 220)
                .build());
        final GridLayout gridLayout = GridLayoutBuilder.swtDefaults()
                .numColumns(3)
                .equalWidth(false)
                .margins(10, 10)
                .spacing(10, 10)
                .build();
        dialogArea.setLayout(gridLayout);

        Link link = new Link(dialogArea, SWT.WRAP);
        link.setLayoutData(GridDataBuilder.swtDefaults()
                .span(3, 1)
                .grab(true, false)
                .build());
        // The link text contains an anchor, and the listener opens the browser only when the
        // selected anchor text matches the key page URL exactly.
        link.addSelectionListener(new ApiKeyLinkListener(this));
        link.setText("The AI Helper feature makes use of OpenAI's services to provide its answers. " +
                "It is therefore necessary to provide an OpenAI Api Key to use this feature. " +
                "If you already have an Open AI account you can generate an API Key here: " +
                "<a href=\"https://platform.openai.com/account/api-keys\">https://platform.openai.com/account/api-keys</a>");

        Label apiKeyLabel = new Label(dialogArea, SWT.NONE);
        apiKeyLabel.setText("OpenAI API Key:");
        Text apiKeyInput = (Text)WidgetFactory.PASSWORD_TEXT.create(dialogArea);
        // Registered before any text is set, so loading the stored key below also fills apiKey.
        apiKeyInput.addModifyListener(new ApiKeyModifyListener(this, apiKeyInput));
        apiKeyInput.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false)
                .build());

        ToolBar toolBar = (ToolBar)WidgetFactory.TOOL_BAR.create(dialogArea);
        toolBar.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.RIGHT, SWT.CENTER)
                .grab(false, false)
                .build());
        ToolItem showItem = new ToolItem(toolBar, SWT.PUSH);
        showItem.setImage(IconFactory.getImage(IconName.ShowPassword));
        // The listener toggles the field between the mask character and no masking, and swaps the
        // icon to match.
        showItem.addSelectionListener(new RevealPasswordListener(this, apiKeyInput, showItem));
        String msg = "Passwords are encrypted for storage.";
        // When policy forbids revealing passwords, the toggle is disabled and the tooltip explains
        // why, ahead of the encryption note.
        if (passwordRevealDisabled) {
            showItem.setEnabled(false);
            msg = "The option to reveal passwords has been disabled in this installation.\n\n" + msg;
        }
        WidgetUtils.addToolTip(toolBar, msg, 200);



        WarningBanner warningLabel = new WarningBanner(dialogArea, "AI Helper will send the following information to the OpenAI services:\n" +
                "- collection name\n" +
                "- field names\n" +
                "- field types\n" +
                "Note that the AI Helper will NOT send any documents or field values present in your collections.", IconName.Warning, x -> {
        });

        // A stored key is copied into the field only if it is non-empty; otherwise the field stays
        // blank.
        if (secureStore.isSet()) {
            secureStore.withChars((password) -> {
                if (password != null && password.length !=0) {
                    apiKeyInput.setText(new String(password));
                }
            });
        }

        dialogArea.layout(true, true);
        return dialogArea;
    }
    /**
     * Close uses the standard OK id, and Save is the default button.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, false);
        saveButton = createButton(parent, SAVE_ID, "Save", true);
        // Save starts enabled only when a key is already stored; after that, ApiKeyModifyListener
        // enables it exactly when the field is non-empty.
        saveButton.setEnabled(secureStore.isSet());
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Save ends the dialog with the custom return code rather than OK, so callers can tell a
        // save apart from Close.
        if (buttonId == SAVE_ID) {
            setReturnCode(SAVE_ID);
            close();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    /**
     * Holds the field's latest text, or null if the field was never modified.
     */
    public String getApiKey(){
        return apiKey;
    }

}
