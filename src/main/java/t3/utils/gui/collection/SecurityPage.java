package t3.utils.gui.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.uuid.AppSettings;
import t3.utils.crypto.KeyStoreManager;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.preferences.PreferencePageBase;
import t3.utils.gui.preferences.ValidationResult;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Security preferences: protects the stored secrets with a master password key store, and
 * re-encrypts local data through the registered key change handlers when the keys change.
 */
public class SecurityPage extends PreferencePageBase {
    private static final List<ThrowingBiConsumer2> keyChangeHandlers = new ArrayList<>();

    Composite pageComposite;
    char echoChar;
    private Button masterPasswordButton;
    private Composite entriesComposite;
    private final List<Text> passwordFields = new ArrayList<>();

    public SecurityPage(Composite parent) {
        super(parent);
    }

    /** Registers a handler that is given the old and the new keys whenever the key store changes. */
    public static void register(ThrowingBiConsumer2 handler) {
        keyChangeHandlers.add(handler);
    }

    @Override
    protected void createContents(Composite parent) {
        pageComposite = new Composite(parent, SWT.NONE);
        pageComposite.setLayout(GridLayoutBuilder.create().margins(25, 0).spacing(SWT.DEFAULT, 10).build());
        pageComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        add(() -> {
            Label label = new Label(pageComposite, SWT.WRAP);
            String text = "Passwords and other sensitive data are stored encrypted. A master password protects the key store that holds the encryption key.";
            label.setText(text);
            label.setLayoutData(GridDataBuilder.create().grab(true, false).hint(450, SWT.DEFAULT).build());
            return new Pair<String, Control>(text, label);
        });
        add(() -> {
            masterPasswordButton = new Button(pageComposite, SWT.CHECK);
            masterPasswordButton.setText("Protect stored data with a master password");
            return new Pair<String, Control>(masterPasswordButton.getText(), masterPasswordButton);
        });
        masterPasswordButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> refreshEntries()));

        entriesComposite = new Composite(pageComposite, SWT.NONE);
        entriesComposite.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(SWT.DEFAULT, 5).build());
        entriesComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Button resetButton = new Button(pageComposite, SWT.PUSH);
        resetButton.setText("Restore Defaults");
        resetButton.addSelectionListener(new ResetListener(this));

        masterPasswordButton.setSelection(isPrivateKeyStore());
        refreshEntries();
    }

    private static boolean isPrivateKeyStore() {
        return KeyStoreManager.keyStoreExists();
    }

    /** Rebuilds the password rows: a new password and its confirmation while the option is on. */
    public void refreshEntries() {
        for (Control child : entriesComposite.getChildren()) {
            child.dispose();
        }
        passwordFields.clear();
        if (masterPasswordButton.getSelection()) {
            addPasswordEntry(isPrivateKeyStore() ? "New master password (leave empty to keep the current one):" : "Master password:");
            addPasswordEntry("Confirm master password:");
        }
        pageComposite.layout(true, true);
    }

    private void addPasswordEntry(String labelText) {
        Composite container = new Composite(entriesComposite, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create().numColumns(3).margins(0, 0).spacing(5, 0).build());
        container.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        Label label = new Label(container, SWT.NONE);
        label.setText(labelText);
        Text field = new Text(container, SWT.BORDER | SWT.PASSWORD);
        field.setLayoutData(GridDataBuilder.create().hint(200, SWT.DEFAULT).build());
        echoChar = field.getEchoChar();
        ToolBar toolBar = new ToolBar(container, SWT.FLAT);
        ToolItem toggle = new ToolItem(toolBar, SWT.PUSH);
        toggle.setImage(IconFactory.getImage(IconName.ShowPassword));
        toggle.addSelectionListener(new PasswordToggleListener(this, field, toggle));
        passwordFields.add(field);
    }

    /** Forgets the fields of rows that were disposed. */
    public void onEntryRemoved() {
        passwordFields.removeIf(Text::isDisposed);
    }

    @Override
    public void restoreDefaults() {
        masterPasswordButton.setSelection(false);
    }

    @Override
    protected ValidationResult saveSettings() {
        boolean wanted = masterPasswordButton.getSelection();
        char[] password = passwordFields.isEmpty() ? new char[0] : passwordFields.get(0).getTextChars();
        if (wanted) {
            char[] confirmation = passwordFields.get(passwordFields.size() - 1).getTextChars();
            if (!Arrays.equals(password, confirmation)) {
                return new ValidationResult("Master password", "The master password and its confirmation differ.", () -> passwordFields.get(0).setFocus());
            }
            if (password.length == 0) {
                if (isPrivateKeyStore()) {
                    return null;
                }
                return new ValidationResult("Master password", "Enter a master password.", () -> passwordFields.get(0).setFocus());
            }
        } else if (!isPrivateKeyStore()) {
            return null;
        }
        try {
            KeyStoreManager oldKeys = KeyStoreManager.getInstance();
            KeyStoreManager newKeys = wanted ? KeyStoreManager.create(password) : KeyStoreManager.createDefault();
            for (ThrowingBiConsumer2 handler : keyChangeHandlers) {
                handler.accept(oldKeys, newKeys);
            }
            KeyStoreManager.setInstance(newKeys);
            AppSettings.getInstance().setKeyStore(newKeys.getKeyStore());
            if (!wanted) {
                KeyStoreManager.deleteKeyStore();
            }
        } catch (Exception e) {
            Logger.error(e, "Could not change the key store");
            return new ValidationResult("Security", "The key store could not be changed: " + e.getMessage(), null);
        } finally {
            Arrays.fill(password, '\0');
        }
        refreshEntries();
        return null;
    }
}
