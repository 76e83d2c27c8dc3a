package t3.utils.connman.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import app.utils.uuid.AlwaysShowAuthDbListener;
import app.utils.uuid.AppSettings;
import t3.utils.shell.ShellConfig;
import t3.utils.shell.ShellLocator;
import t3.utils.shell.ShellSource;

/**
 * The IntelliShell preferences: which mongo shell runs and where it is, auto-completion, the
 * command timeout, the encoding of legacy UUIDs and whether Query Assist is on for new tabs.
 */
public class IntelliShellOptionsPanel extends Composite {
    private final Button bundledButton;
    private final Button onPathButton;
    private final Button customButton;
    private final Text pathText;
    private final Button browseButton;
    private final Button autoCompleteCheck;
    private final Spinner timeoutSpinner;
    private final Combo encodingCombo;
    private final Button queryAssistCheck;

    public IntelliShellOptionsPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(3, false));
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        Label shellLabel = new Label(this, SWT.NONE);
        shellLabel.setText("mongo shell:");
        shellLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        bundledButton = radio("Use the bundled mongo shell");
        onPathButton = radio("Use the mongo shell found on the PATH");
        customButton = radio("Use this mongo shell executable:");
        customButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        pathText = new Text(this, SWT.BORDER);
        pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        browseButton = new Button(this, SWT.PUSH);
        browseButton.setText("Browse...");
        browseButton.addListener(SWT.Selection, e -> {
            FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
            String path = dialog.open();
            if (path != null) {
                pathText.setText(path);
            }
        });
        customButton.addListener(SWT.Selection, e -> updatePathEnabled());

        autoCompleteCheck = new Button(this, SWT.CHECK);
        autoCompleteCheck.setText("Show auto-completion proposals while typing");
        autoCompleteCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));

        new Label(this, SWT.NONE).setText("Command timeout (seconds):");
        timeoutSpinner = new Spinner(this, SWT.BORDER);
        timeoutSpinner.setValues(0, 0, Integer.MAX_VALUE, 0, 1, 10);
        timeoutSpinner.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

        new Label(this, SWT.NONE).setText("Legacy UUID encoding:");
        encodingCombo = new Combo(this, SWT.READ_ONLY);
        for (AlwaysShowAuthDbListener encoding : AlwaysShowAuthDbListener.values()) {
            encodingCombo.add(encoding.toShortString());
        }
        encodingCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

        queryAssistCheck = new Button(this, SWT.CHECK);
        queryAssistCheck.setText("Turn on Query Assist in new IntelliShell tabs");
        queryAssistCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
    }

    private Button radio(String text) {
        Button button = new Button(this, SWT.RADIO);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        return button;
    }

    private void updatePathEnabled() {
        pathText.setEnabled(customButton.getSelection());
        browseButton.setEnabled(customButton.getSelection());
    }

    public ShellSource getShellMode() {
        if (customButton.getSelection()) {
            return ShellSource.USER_SPECIFIED;
        }
        return onPathButton.getSelection() ? ShellSource.ON_PATH : ShellSource.BUNDLED;
    }

    /** Selects the source; for a shell of the user's own, the stored path is shown too. */
    public void setShellMode(ShellSource source) {
        bundledButton.setSelection(source == ShellSource.BUNDLED);
        onPathButton.setSelection(source == ShellSource.ON_PATH);
        customButton.setSelection(source == ShellSource.USER_SPECIFIED);
        if (source == ShellSource.USER_SPECIFIED) {
            String path = AppSettings.getInstance().getMongoExecutable().getPath();
            pathText.setText(path == null ? "" : path);
        }
        updatePathEnabled();
    }

    /** The shell that the chosen source and path give. */
    public ShellConfig getShellPath() {
        switch (getShellMode()) {
            case USER_SPECIFIED:
                return ShellLocator.userSpecified(pathText.getText().trim());
            case ON_PATH:
                return ShellLocator.onPath();
            default:
                return ShellLocator.bundled();
        }
    }

    public boolean getAutoCompleteSetting() {
        return autoCompleteCheck.getSelection();
    }

    public void setAutoCompleteSetting(boolean enabled) {
        autoCompleteCheck.setSelection(enabled);
    }

    public int getTimeoutSetting() {
        return timeoutSpinner.getSelection();
    }

    public void setTimeoutSetting(int seconds) {
        timeoutSpinner.setSelection(seconds);
    }

    public AlwaysShowAuthDbListener getEncodingSetting() {
        int index = encodingCombo.getSelectionIndex();
        return index < 0 ? AlwaysShowAuthDbListener.RAW : AlwaysShowAuthDbListener.values()[index];
    }

    public void setEncodingSetting(AlwaysShowAuthDbListener encoding) {
        encodingCombo.select((encoding == null ? AlwaysShowAuthDbListener.RAW : encoding).ordinal());
    }

    public boolean isQueryAssistEnabled() {
        return queryAssistCheck.getSelection();
    }

    public void setQueryAssistEnabled(boolean enabled) {
        queryAssistCheck.setSelection(enabled);
    }
}
