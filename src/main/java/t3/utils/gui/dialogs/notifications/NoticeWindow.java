package t3.utils.gui.dialogs.notifications;

import java.util.Timer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * A small notice in the bottom-right corner of its parent shell: an icon and one message, closed
 * by its button or after a few seconds.
 */
public class NoticeWindow extends DialogBase {
    private static final long CLOSE_DELAY_MILLIS = 5000;

    private NotificationType type;
    private String text;
    private Label iconLabel;
    private Label textLabel;
    private Timer closeTimer;

    public NoticeWindow(Shell parentShell, NotificationType type, String text) {
        super(parentShell);
        this.type = type;
        this.text = text;
        this.contentSize = new Point((int) Math.round(356.0 * WidgetUtils.getScaleX()),
                (int) Math.round(60.0 * WidgetUtils.getScaleY()));
        parentShell.addDisposeListener(e -> close());
    }

    @Override
    protected void buildContent(Composite parent) {
        ContentPanel panel = new ContentPanel(parent, SWT.NONE);
        panel.setBackground(primaryBackground());
        panel.setLayout(GridLayoutBuilder.create().numColumns(3).margins(15, 11).spacing(10, 0).build());
        panel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        iconLabel = new Label(panel, SWT.NONE);
        iconLabel.setBackground(panel.getBackground());
        textLabel = new Label(panel, SWT.WRAP);
        textLabel.setBackground(panel.getBackground());
        textLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, true).build());
        createCloseItem(panel, "Close").getParent().setBackground(panel.getBackground());
        showNotice();
    }

    /** As high as the wrapped message needs, so that a long notice is read to its end. */
    @Override
    protected Point getInitialSize() {
        contentSize = getShell().computeSize(contentSize.x, SWT.DEFAULT, true);
        return contentSize;
    }

    /** Shows the notice without activating it, so that the keys keep going to the window below. */
    @Override
    public int open() {
        create();
        constrainShellSize();
        positionWindow();
        getShell().setVisible(true);
        scheduleClose();
        return getReturnCode();
    }

    /** Replaces the shown notice and starts the close delay again. */
    public void setNotice(NotificationType type, String text) {
        this.type = type;
        this.text = text;
        showNotice();
        scheduleClose();
    }

    private void showNotice() {
        if (WidgetUtils.isNullOrDisposed(textLabel)) {
            return;
        }
        iconLabel.setImage(type.getIcon());
        textLabel.setText(text == null ? "" : text);
        textLabel.getParent().layout();
    }

    private void scheduleClose() {
        if (closeTimer != null) {
            closeTimer.cancel();
        }
        closeTimer = new Timer("Notice close", true);
        closeTimer.schedule(new DelayedCloseTask(this), CLOSE_DELAY_MILLIS);
    }

    @Override
    public void positionWindow() {
        if (getShell() != null && !getShell().isDisposed()) {
            super.positionWindow();
        }
    }

    @Override
    public boolean close() {
        if (getShell() == null || getShell().isDisposed()) {
            return true;
        }
        if (closeTimer != null) {
            closeTimer.cancel();
        }
        if (closeAction != null) {
            closeAction.run();
        }
        return super.close();
    }
}
