/*
 * Shows a small popup that holds one SWT Link beside a point. Clicking, selecting or focusing the
 * link closes the popup and then runs the given action.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;

public class LinkPopup {
    private final Shell shell;
    private final Link link;

    public LinkPopup(Point point, Shell shell, String text, Runnable action) {
        // The popup sits 10 scaled pixels to the right of the point. The 150 by 10 size is only
        // initial, because pack below sizes the shell around the link.
        this.shell = PopupFactory.createPopupShell(shell, point.x + WidgetUtils.scale(10), point.y, 150, 10, true);

        this.link = new Link(this.shell, SWT.NONE);
        this.link.setText(text);
        this.link.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        this.link.setLayoutData(GridDataBuilder.create().build());
        this.link.addSelectionListener(new ConnectionFilter(this, action));
        this.link.addMouseListener(new MouseRunListener(this, action));
        this.link.addFocusListener(new FocusRunListener(this, action));
        this.shell.pack();
        this.shell.setVisible(true);
    }

    /**
     * Disposes the shell before running the action. A null action only closes the popup.
     */
    final void runAndClose(Runnable action) {
        close();
        if (action != null) {
            action.run();
        }

    }

    public void close() {
        if (!WidgetUtils.isNullOrDisposed(this.shell)) {
            this.shell.dispose();
        }
    }

    /**
     * Must be called on the UI thread, where Display.getCurrent() is non-null.
     */
    public boolean isCursorInside() {
        Control control = Display.getCurrent().getCursorControl();
        return ((control == this.shell) || (control == this.link));
    }
}
