package t3.utils.gui.collection;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.uuid.AppSettings;
import t3.utils.gui.preferences.PreferencePageBase;
import t3.utils.gui.preferences.ValidationResult;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The "Online" preferences: update checks and downloads, and what the application shows and
 * restores on startup.
 */
public class GeneralSettingsPage extends PreferencePageBase {
    Button checkUpdatesButton;
    Button notifyUpdatesButton;
    Button autoDownloadButton;
    Button quickstartEnableButton;
    Button sessionRestoreButton;
    private Composite pageComposite;

    public GeneralSettingsPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        pageComposite = new Composite(parent, SWT.NONE);
        pageComposite.setLayout(GridLayoutBuilder.create().margins(25, 0).spacing(SWT.DEFAULT, 10).build());
        pageComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // The free edition checks for updates itself; the other editions only notify about them.
        if (AppInfo.getActiveEdition().isFree()) {
            checkUpdatesButton = addCheckbox("Check for updates on startup");
            checkUpdatesButton.addSelectionListener(new CheckboxEnabler(this));
        } else {
            notifyUpdatesButton = addCheckbox("Notify me when a new version is available");
            notifyUpdatesButton.addSelectionListener(new EnableFieldListener(this));
        }
        autoDownloadButton = addCheckbox("Download updates automatically in the background");
        quickstartEnableButton = addCheckbox("Show Quickstart on startup");
        if (AppInfo.hasFeature(EditionFeature.SESSION_RESTORE)) {
            sessionRestoreButton = addCheckbox("Restore the previous session on startup");
            quickstartEnableButton.addSelectionListener(new SessionRestoreToggleListener(this));
        }
        loadSettings();
    }

    private Button addCheckbox(String text) {
        Button button = new Button(pageComposite, SWT.CHECK);
        button.setText(text);
        add(() -> new Pair<String, Control>(text, button));
        return button;
    }

    private Button updatesButton() {
        return checkUpdatesButton != null ? checkUpdatesButton : notifyUpdatesButton;
    }

    @Override
    protected void loadSettings() {
        AppSettings settings = AppSettings.getInstance();
        updatesButton().setSelection(checkUpdatesButton != null ? settings.isCheckForUpdates() : settings.isCheckForUpdatesCommercial());
        autoDownloadButton.setSelection(settings.isBackgroundUpdaterEnabled());
        autoDownloadButton.setEnabled(updatesButton().getSelection());
        quickstartEnableButton.setSelection(settings.isQuickstartOnStartupEnabled());
        if (sessionRestoreButton != null) {
            sessionRestoreButton.setSelection(settings.isSaveApplicationStateEnabled());
        }
    }

    @Override
    public void reload() {
        loadSettings();
    }

    @Override
    protected ValidationResult saveSettings() {
        AppSettings settings = AppSettings.getInstance();
        if (checkUpdatesButton != null) {
            settings.setCheckForUpdates(checkUpdatesButton.getSelection());
        } else {
            settings.setCheckForUpdatesCommercial(notifyUpdatesButton.getSelection());
        }
        settings.setBackgroundUpdaterEnabled(autoDownloadButton.getSelection());
        settings.setQuickstartOnStartupEnabled(quickstartEnableButton.getSelection());
        if (sessionRestoreButton != null) {
            settings.setSaveApplicationState(sessionRestoreButton.getSelection());
        }
        return null;
    }
}
