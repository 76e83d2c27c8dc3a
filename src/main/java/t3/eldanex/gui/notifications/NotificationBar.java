package t3.eldanex.gui.notifications;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.uuid.AppSettings;
import t3.eldanex.gui.onboarding.FeatureRule;
import t3.utils.config.ConnectionSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The bar above the main window's content that shows notifications and promotion banners, one row
 * each. A closed banner is remembered as shown, a closed notification as dismissed for its
 * version; the bar takes no room while it is empty.
 */
public class NotificationBar extends Composite implements NotificationArea {

    private final Composite rows;
    private final Map<Object, Composite> shown = new HashMap<>();

    public NotificationBar(Shell shell, int style) {
        super(shell, style);
        setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 0).build());
        setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).build());
        rows = new Composite(this, SWT.NONE);
        rows.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 1).build());
        rows.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).build());
        refresh();
    }

    @Override
    public void show(Banner banner) {
        addRow(banner.getPromotion(), banner.getMessage(), () -> {
            ConnectionSettings.getInstance().getShownPromotions().put(banner.getPromotion(), AppInfo.getBuild().getNumber());
            ConnectionSettings.getInstance().save();
        });
    }

    @Override
    public void hide(Promotion promotion) {
        removeRow(promotion);
    }

    @Override
    public void onTab(FeatureRule notification) {
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                openTab(notification);
            }
        });
    }

    @Override
    public void openTab(FeatureRule notification) {
        // A notification dismissed for this version stays hidden; a newer version shows again.
        if (notification.version != null && Objects.equals(
                AppSettings.getInstance().getDismissedNotifications().get(notification.feature), notification.version)) {
            return;
        }
        addRow(notification.feature, notification.message, () -> {
            if (notification.version != null) {
                AppSettings.getInstance().getDismissedNotifications().put(notification.feature, notification.version);
                AppSettings.getInstance().save();
            }
        });
    }

    @Override
    public void refresh() {
        ((GridData) getLayoutData()).exclude = shown.isEmpty();
        setVisible(!shown.isEmpty());
        getShell().layout(true, true);
    }

    @Override
    public NotificationBar getQueryFileManager() {
        return this;
    }

    /**
     * The rows of the shown notifications.
     */
    public Composite getFileBodies() {
        return rows;
    }

    private void addRow(Object key, String message, Runnable onClose) {
        removeRow(key);
        Composite row = new Composite(rows, SWT.BORDER);
        row.setLayout(GridLayoutBuilder.create().numColumns(2).margins(8, 2).build());
        row.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        Label text = new Label(row, SWT.WRAP);
        text.setText(message);
        text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        Button close = new Button(row, SWT.PUSH);
        close.setText("Close");
        close.addListener(SWT.Selection, e -> {
            onClose.run();
            removeRow(key);
        });
        shown.put(key, row);
        refresh();
    }

    private void removeRow(Object key) {
        Composite row = shown.remove(key);
        if (row != null) {
            row.dispose();
            refresh();
        }
    }
}
