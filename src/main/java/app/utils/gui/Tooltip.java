package app.utils.gui;

import com.google.common.base.Strings;

import java.util.Date;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform;
import t3.utils.widgets.ElidingLabel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * Provides a tooltip.
 */
public class Tooltip {

	/** The shell, that contains the tooltip. */
    Shell shell;
    
    /** The text widget, that contains the tooltip value */
    ElidingLabel textWidget;

    /**
     * Title of the tooltip. If not set defaults to the empty string.
     */
    private String title;

    /**
     * Point where the tool tip is located
     */
    private Point position = new Point(0, 0);

    /**
     * Runnable that is called every time the Tooltip needs to be shown.
     */
    private Runnable onShow;

    /**
     * Runnable that is called when the popup has closed
     */
    private Runnable onClose;

    private Link refreshLink;

    /**
     * Milliseconds of the last accepted show event; 0 lets the first one through.
     */
    private long lastShowTime = 0;
    private MouseTrackAdapter mouseTrackListener = null;
    /** Minimum number of milliseconds between showing the detail info popup menu */
    private static final long MIN_SHOW_INTERVAL_MS = 500L;

    /**
     * Creates a tooltip
     *
     * @param position              the initial position of the tooltip. Most of the
     *                              time the position of the mouse. Its x coordinate
     *                              is shifted by an offset.
     * @param parent                the parent shell
     * @param control               the control
     * @param onShow                callback runnable that is called when the tooltip
     *                              is supposed to be shown
     * @param onClose               callback runnable that is executed when the popup
     *                              has closed
     * @param useLinkLayout         true if the layout using the refresh link should
     *                              be used otherwise false
     * @param addMouseTrackListener true if mouse track listeners should be added
     * @param title                 the title
     */
    public Tooltip(Point position, Shell parent, Control control, Runnable onShow, Runnable onClose,
                   boolean useLinkLayout, boolean addMouseTrackListener, String title) {

        // keep a copy of the point, because the argument is shifted below
        this.position.x = position.x;
        this.position.y = position.y;
        this.onShow = onShow;
        this.onClose = onClose;
        this.title = Strings.nullToEmpty(title);

        // This changes the caller's Point; the field keeps the values from before the shift.
        position.x += WidgetUtils.scaleOffset(10);
        // The popup starts at 150 x 50 and is packed to fit once the text is set.
        this.shell = PopupFactory.createPopupAtWithStyle(parent, "", 150, 50, false, position, false, SWT.V_SCROLL);

        if (addMouseTrackListener) {
            this.shell.addMouseTrackListener(new ShellMouseTrackHandler(this, control));
        }

        // The label is looked up inside the popup shell, and everything below depends on it.
        this.textWidget = PopupFactory.findPopup(this.shell);
        this.textWidget.setLineSpacing(3);
        this.textWidget.setDragDetect(false);
        this.textWidget.setDoubleClickEnabled(false);
        this.textWidget.addMouseListener(new CloseOnMouseDownAdapter(this));
        if (addMouseTrackListener) {
            this.mouseTrackListener = new TextMouseTrackHandler(this, control);
            this.textWidget.addMouseTrackListener(mouseTrackListener);
        }

        if (useLinkLayout) {
            this.refreshLink = new Link(this.shell, SWT.RIGHT);
            this.refreshLink.setText("<a>Refresh</a>");
            this.refreshLink.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
            this.refreshLink.setLayoutData(
                    GridDataBuilder.swtDefaults()
                            .align(SWT.RIGHT, SWT.FILL)
                            .span(1, 1).grab(false, false).build());
            this.refreshLink.addSelectionListener(new ToolSelectListener(this));
            this.refreshLink.addMouseListener(new ImportContext(this));
            this.refreshLink.addFocusListener(new RefreshLinkFocusHandler(this));
            if (this.mouseTrackListener != null) {
                this.refreshLink.addMouseTrackListener(this.mouseTrackListener);
            }
        }

    }

    /**
     * Makes sure that the tooltip view is completely visible. If the tooltips
     * bottom end would be beyond the edge of the screen the tooltip is shrinked or
     * moved.
     */
    public void reposition() {
        Rectangle clientArea = this.shell.getMonitor().getClientArea();
        Rectangle shellBounds = this.shell.getBounds();

        int constMargin = 10;
        // Despite the name, this is the space from the shell's top down to the bottom margin of
        // the monitor's client area.
        int topespace = clientArea.y + clientArea.height - constMargin - shellBounds.y;
        // The space above the shell.
        int bottomspace = clientArea.height - topespace;


        // no reposition required.
        if (topespace > shellBounds.height) {
            return;
        }

        int actualspace = topespace;
        Point actualLocation = new Point(shellBounds.x, shellBounds.y);
        // The shell moves to whichever side has more room, pinned to the top margin when that is
        // the space above.
        if (bottomspace > actualspace) {
            actualspace = Math.min(bottomspace, shellBounds.height);
            actualLocation.y = clientArea.y + constMargin;
        }

        // remove the mouse track listener before resizing
        if(this.mouseTrackListener != null) {
            this.textWidget.removeMouseTrackListener(this.mouseTrackListener);
        }

        // resize the shell and the text widget to the available space
        this.shell.setSize(shellBounds.width, actualspace);
        this.textWidget.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.LEFT, SWT.FILL)
                .hint(SWT.DEFAULT, actualspace - (this.refreshLink != null? 30 : 0))
                .span(1, 1)
                .grab(true, false)
                .build());
        this.setLocation(actualLocation);
        this.shell.layout(true, true);
        this.shell.redraw();
    }

    /**
     * Sets the text widgets font
     *
     * @param font the new font
     */
    public void setFont(Font font) {
        if (this.textWidget == null || this.textWidget.isDisposed()) {
            return;
        }
        this.textWidget.setFont(font);
    }

    /**
     * Sets the displayed styled text
     *
     * @param text the text to set
     */
    public void setStyledText(StyledString text) {
        if (WidgetUtils.isNullOrDisposed(this.textWidget)) {
            return;
        }

        // The title is always the first segment; the newline is added only when it isn't empty.
        StyledString toDisplay = new StyledString(this.title, new TitleStyler(this));
        if (!this.title.isEmpty()) {
            toDisplay.append("\n");
        }
        toDisplay.append(text);
        this.textWidget.setStyledText(toDisplay);

        this.shell.layout(true, true);
        // on Linux the shell is packed once more later on
        if (Platform.isLinux()) {
            this.shell.getDisplay().asyncExec(() -> {
                if (this.shell.isDisposed()) {
                    return;
                }
                this.shell.pack();
            });
        }
        this.shell.pack();
        PopupFactory.positionNearPoint(this.shell, this.position, WidgetUtils.scaleOffset(10), WidgetUtils.scaleOffset(10));
        // Placing near the point comes first, and reposition then fixes any overflow at the screen
        // edge.
        this.reposition();
    }

    /**
     * Sets the displayed text
     *
     * @param text the text to set
     */
    public void setText(String text) {
        this.setStyledText(new StyledString(text));
    }

    public void setVisible(boolean show) {
        this.shell.setVisible(show);
    }

    public boolean isVisible() {
        return this.shell.isVisible();
    }

    /**
     * Disposes this tooltip
     */
    public void dispose() {
        if (!WidgetUtils.isNullOrDisposed(this.shell)) {
            this.shell.dispose();
        }
    }

    public boolean isDisposed() {
        return WidgetUtils.isNullOrDisposed(this.shell);
    }

    /**
     * Returns <code>true</code> if the mouse is currently over the tooltip SWT body
     * 
     * @return Returns <code>true</code> if the mouse is currently over the tooltip
     *         SWT body and <code>false</code> otherwise
     */
    public boolean isMouseOver() {
        Display display = Display.getCurrent();
        Control control = display.getCursorControl();
        return control == this.shell || control == this.textWidget || control == this.refreshLink;
    }

    public void close() {
        // Disposing happens before onClose runs, so the callback sees a disposed tooltip.
        this.dispose();
        if (this.onClose != null) {
            this.onClose.run();
        }
    }

    /**
     * Fires the view event. Plz note: to avoid a flickering window this method will
     * be called only when a certain minimum time between this and the last event
     * was reached.
     */
    final void fireShow() {
        Date currentTime = new Date();

        // ignore show events that follow each other too fast
        if (currentTime.getTime() - this.lastShowTime <= MIN_SHOW_INTERVAL_MS) {
            return;
        }

        this.lastShowTime = currentTime.getTime();
        if (this.onShow != null) {
            this.onShow.run();
        }
    }

    /**
     * Locates this tooltip
     *
     * @param p the point to change the tooltips position
     */
    public void setLocation(Point p) {
        // The stored position is replaced by the given point itself, not a copy.
        this.position = p;
        this.shell.setLocation(p);
    }

    /**
     * Returns the tooltips current size
     *
     * @return the current size
     */
    public Point getSize() {
        return this.shell.getSize();
    }
}
