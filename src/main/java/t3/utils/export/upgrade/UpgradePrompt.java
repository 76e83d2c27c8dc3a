package t3.utils.export.upgrade;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.DocUrls;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * A line inviting the user to upgrade for a feature, with a link to the upgrade page; when the
 * shell is activated again after the licence state has changed, onChange runs so the caller can
 * rebuild its content.
 */
public class UpgradePrompt extends Composite {

    private final boolean licensedAtStart;

    public UpgradePrompt(Composite parent, String feature, Runnable onChange) {
        super(parent, SWT.NONE);
        this.licensedAtStart = AppInfo.isLicensed();
        setLayout(GridLayoutBuilder.create().build());
        setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Link link = new Link(this, SWT.WRAP);
        link.setText("<a href=\"" + DocUrls.UPGRADE.toUrl() + "\">Upgrade</a> to " + feature);
        link.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        WidgetUtils.configureLink(link);

        Shell shell = parent.getShell();
        Listener onActivate = event -> {
            if (!isDisposed() && AppInfo.isLicensed() != licensedAtStart) {
                onChange.run();
            }
        };
        shell.addListener(SWT.Activate, onActivate);
        addDisposeListener(e -> {
            if (!shell.isDisposed()) {
                shell.removeListener(SWT.Activate, onActivate);
            }
        });
    }
}
