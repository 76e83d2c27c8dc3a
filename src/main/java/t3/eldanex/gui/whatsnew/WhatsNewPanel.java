package t3.eldanex.gui.whatsnew;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.AppInfo;
import app.utils.online.updates.UpdateManager;
import eldanex.gui.TabOpener;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The content of the What's New tab: the release notes of the running version, read from the
 * changelog address of the update service.
 */
public final class WhatsNewPanel extends Composite {

    private final Text notes;

    private WhatsNewPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));

        Label title = new Label(this, SWT.NONE);
        title.setText("What's new in " + AppInfo.getName() + " " + AppInfo.getVersion());

        notes = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        notes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        notes.setText(readNotes());
    }

    private static String readNotes() {
        String changelog = UpdateManager.getInstance().downloadChangelog();
        return changelog.isBlank() ? "No release notes are available for this version." : changelog;
    }

    /** Builds the panel in the given tab folder; the caller puts it into a tab. */
    public static WhatsNewPanel create(FocusableControl folder) {
        return new WhatsNewPanel(folder);
    }

    /** The open What's New tab, or null if there is none. */
    public static ComboField findTab() {
        return TabOpener.getInstance().findTab(tab -> ((ComboField) tab).getControl() instanceof WhatsNewPanel);
    }

    @Override
    public boolean setFocus() {
        return notes.setFocus();
    }
}
