/*
 * A form field that edits a password in a masked text box, with a toolbar button that shows or
 * hides the characters. The constructor reads textField and toggleItem, so createControl must have
 * built them during the superclass constructor. activate copies the stored Credentials2 characters
 * into the text. writeValue stores the typed characters back as a new Credentials2. create adapts
 * a field that holds a plain char[] into one that holds Credentials2.
 */
package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.FieldDescriptor;
import app.utils.Platform;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.crypto.passwords.Credentials2;
import t3.utils.settings.PolicySettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;

public class PasswordField extends FieldWidget {

    /**
     * In SWT, an echo character of 0 shows the text in clear.
     */
    private static final char NO_ECHO_CHAR = (char) 0;

    /**
     * Platform-dependent mask, used again each time the toggle hides the text.
     */
    private final char maskChar;
    private Text textField;
    private ToolBar toolBar;
    private ToolItem toggleItem;
    private final boolean toggleDisabled;


    public PasswordField(Composite parent, FieldDescriptor field, Supplier ownerSupplier) {
        super(parent, field, ownerSupplier);
        toggleDisabled = PolicySettings.isShowPasswordDisabled();

        // Use a circle on mac and windows, a star otherwise.
        if (Platform.isMac() || Platform.isWindows()) {
            maskChar = '\u25CF';
        } else {
            maskChar = '*';
        }

        textField.setEchoChar(maskChar);
        toggleItem.setImage(IconFactory.getImage(IconName.ShowPassword));

        // createControl runs before toggleDisabled is assigned, when the field still holds false,
        // so the policy is applied again here.
        if (toggleDisabled) {
            toggleItem.setEnabled(false);
        }
    }

    public void clearText() {
        textField.setText("");
    }

    @Override
    protected void createControl(Composite parent) {

        Composite composite = new Composite(parent, 0);
        composite.setLayout(GridLayoutBuilder.create().numColumns(2).build());
        composite.setLayoutData(GridDataBuilder.fill().grab(true, false).build());

        textField = (Text) WidgetFactory.TEXT.create(composite);
        textField.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        toolBar = (ToolBar) WidgetFactory.INLINE_TOOL_BAR.create(composite);
        toolBar.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
        toggleItem = new ToolItem(toolBar, SWT.PUSH);

        // The listener receives this field; the toggle action is expected to call toggleEchoChar.
        toggleItem.addSelectionListener(new ActionSelectListener(this));
        if (toggleDisabled) {
            toggleItem.setEnabled(false);
        }
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    final void toggleEchoChar() {
        // The current state is read from the text itself. Echo 0 means the text is visible, so it
        // is masked again with the "show" icon. Otherwise it is unmasked and shows the "hide"
        // icon.
        if (textField.getEchoChar() == NO_ECHO_CHAR) {
            textField.setEchoChar(maskChar);
            toggleItem.setImage(IconFactory.getImage(IconName.ShowPassword));
        } else {
            textField.setEchoChar(NO_ECHO_CHAR);
            toggleItem.setImage(IconFactory.getImage(IconName.HidePassword));
        }
    }

    @Override
    public void activate() {
        ((Credentials2) get()).withChars((chars -> {
            // A null character array leaves the text as it is.
            if (chars == null)
                return;
            textField.setTextChars(chars);
        }));
    }

    @Override
    public void writeValue() {
        // Reads the characters with getTextChars rather than getText.
        setFieldValue(new Credentials2(textField.getTextChars(), true));
    }

    /**
     * The new descriptor's setter unwraps the Credentials2 characters and stores them on the
     * original char[] field. Its getter wraps that field's char[] in a new Credentials2. The
     * original field key is kept.
     */
    public static PasswordField create(Composite parent, FieldDescriptor field, Supplier ownerSupplier) {
        return new PasswordField(parent,
                new FieldDescriptor<Credentials2>
                        (Credentials2.class, (owner, realValue) -> {
                            realValue.withChars(realChars ->
                                    field.set(owner, realChars));
                        }, owner -> new Credentials2((char[]) field.get(owner)), field.getKey()), ownerSupplier);
    }


}
