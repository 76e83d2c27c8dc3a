package t3.utils.gui.a.d;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

import app.utils.AppInfo;
import app.utils.online.updates.UpdateManager;
import app.utils.online.updates.UpdateTrigger;
import t3.eldanex.gui.onboarding.RuleFactory;
import t3.eldanex.gui.onboarding.TabManager;

/**
 * Base of the dialogs that offer an available update: it shows the version and the changelog and
 * hands the button the user picks to the {@link UpdateManager}.
 */
public abstract class BaseNode extends MessageDialog {

    protected static final String DOWNLOAD = "Download";
    protected static final String INSTALL_NOW = "Install now";
    protected static final String INSTALL_ON_NEXT_START = "Install on next start";
    protected static final String REMIND_ME_ON_NEXT_START = "Remind me on next start";
    protected static final String REMIND_ME_LATER = "Remind me later";
    protected static final String SKIP_THIS_VERSION = "Skip this version";

    protected final UpdateManager manager;
    private final String changelog;
    private final TabManager tabManager;

    /**
     * @param message    what is ready, following "Version x of the application"
     * @param tabManager where the download progress is shown after "Download", or null
     */
    protected BaseNode(UpdateManager manager, String changelog, String message, TabManager tabManager,
                       String... choices) {
        super(Display.getCurrent().getActiveShell(), "Update available", null,
                String.format("Version %s of %s %s", manager.getAvailableVersion(), AppInfo.getName(), message),
                INFORMATION, 0, choices);
        this.manager = manager;
        this.changelog = changelog;
        this.tabManager = tabManager;
    }

    /** Non-commercial licences may postpone an update only as often as the allowance permits. */
    protected static boolean canPostpone(UpdateManager manager) {
        return manager.getRemindMeLaterCount() > 0;
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        if (changelog == null || changelog.isBlank()) {
            return null;
        }
        Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        text.setText(changelog);
        GridDataFactory.fillDefaults().grab(true, true).hint(500, 250).applyTo(text);
        return text;
    }

    @Override
    public int open() {
        int index = super.open();
        if (index >= 0) {
            choose(getButtonLabels()[index]);
        }
        return index;
    }

    private void choose(String choice) {
        switch (choice) {
            case DOWNLOAD -> {
                manager.downloadUpdates(UpdateManager.BACKGROUND_DOWNLOADER_ID,
                        new String[]{"-q", "-Dinstall4j.keepLog=true"}, false, UpdateTrigger.MANUAL);
                if (tabManager != null) {
                    tabManager.openTab(RuleFactory.create());
                }
            }
            case INSTALL_NOW -> manager.update();
            case INSTALL_ON_NEXT_START -> manager.scheduleUpdate();
            case REMIND_ME_ON_NEXT_START -> manager.remindMeOnNextStart(false);
            case REMIND_ME_LATER -> manager.remindMeLater(false);
            case SKIP_THIS_VERSION -> manager.skipThisVersion();
            default -> {
            }
        }
    }
}
