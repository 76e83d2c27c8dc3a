/*
 * Builds borderless, tooltip-coloured popup shells and places them near a point or a control.
 * createPopupShell makes the bare shell. createStyledPopupShell adds an ElidingLabel and
 * createLinkPopupShell adds a Link, and each packs the shell to its content. The public create
 * methods wrap the message, build the shell and then call positionNearPoint, which tries four
 * placements around the point. findPopup reads the label back out of a styled popup.
 */
package app.utils.gui;

import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.ElidingLabel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class PopupFactory {
    /**
     * Display.getCurrent() is null off the UI thread, so the class must first be loaded on a
     * thread that owns a Display. The colour falls back to system white when the theme has no
     * smooth-border colour.
     */
    private static final Color BORDER_COLOR = Theme.getColor("smooth-border", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

    public static final int PADDING = 16;

    /**
     * Returns an unpacked one-column shell at x, y, with info colours and a size scaled from width
     * and height. createStyledPopupShell and LinkPopup then add content and pack the shell, which
     * replaces that size.
     */
    public static Shell createPopupShell(Shell parent, int x, int y, int width, int height, boolean closeOnFocusLost) {
        // NO_TRIM combined with TOOL gives a shell with no title bar or border.
        Shell shell = new Shell(parent, SWT.NO_TRIM | SWT.TOOL);
        shell.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        shell.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        shell.setLayout(GridLayoutBuilder.create()
                .numColumns(1)
                .equalWidth(false)
                .build());

        shell.setSize(WidgetUtils.scaleHorizontal(width), WidgetUtils.scaleVertical(height));
        shell.addMouseListener(new ShellCloseOnMouseDown(shell, parent));

        // With Windows theming enabled, every paint draws a 2-pixel line in BORDER_COLOR around
        // the shell's full width and height.
        if (Platform.isWindows()) {
            if (ThemeSettings.INSTANCE.isEnabled()) {
                shell.addPaintListener(e -> {
                    GC gc = e.gc;
                    gc.setLineWidth(2);
                    gc.setForeground(BORDER_COLOR);
                    Rectangle rec = shell.getBounds();
                    gc.drawRectangle(0, 0, rec.width, rec.height);
                });
            }
        }

        if (closeOnFocusLost) {
            shell.addFocusListener(new ShellCloseOnFocusLost(shell, parent));
        }

        shell.setLocation(x, y);
        return shell;
    }

    /**
     * Adds a read-only ElidingLabel showing the styled content. With wrap, the label's width hint
     * is the unscaled width argument, so the text wraps there; otherwise -1 lets the label take
     * its natural width.
     */
    private static Shell createStyledPopupShell(Shell parent, int x, int y, int width, int height, boolean wrap, StyledString content, boolean closeOnFocusLost, int style) {
        Shell shell = createPopupShell(parent, x, y, width, height, closeOnFocusLost);

        ElidingLabel label = new ElidingLabel(shell, style);
        label.setAlwaysShowScrollBars(false);
        label.setEditable(false);
        label.setCaret(null);
        label.setStyledText(content);
        label.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        label.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.FILL).hint(wrap ? width : -1, -1).span(1, 1).grab(true, false).build());
        label.addMouseListener(new ShellCloseOnMouseDown(shell, parent));

        if (closeOnFocusLost) {
            label.addFocusListener(new ShellCloseOnFocusLost(shell, parent));
        }

        // Packing sizes the shell around the label, replacing the scaled size set by
        // createPopupShell.
        shell.pack(true);
        return shell;
    }

    /**
     * Repeats createPopupShell's steps inline instead of calling it, so any change to shell setup
     * must be made in both places. The content becomes a Link of the plain string, which drops the
     * StyledString's styles, and link selections go to a HyperlinkLauncher.
     */
    private static Shell createLinkPopupShell(Shell parent, int x, int y, int width, int height, boolean wrap,
        StyledString content, boolean closeOnFocusLost, int style) {
        Shell shell = new Shell(parent, SWT.NO_TRIM | SWT.TOOL);
        shell.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        shell.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        shell.setLayout(GridLayoutBuilder.create()
                .numColumns(1)
                .equalWidth(false)
                .build());

        shell.setSize(WidgetUtils.scaleHorizontal(width), WidgetUtils.scaleVertical(height));
        shell.addMouseListener(new ShellCloseOnMouseDown(shell, parent));

        if (Platform.isWindows()) {
            if (ThemeSettings.INSTANCE.isEnabled()) {
                shell.addPaintListener(e -> {
                    GC gc = e.gc;
                    gc.setLineWidth(2);
                    gc.setForeground(BORDER_COLOR);
                    Rectangle rec = shell.getBounds();
                    gc.drawRectangle(0, 0, rec.width, rec.height);
                });
            }
        }

        if (closeOnFocusLost) {
            shell.addFocusListener(new ShellCloseOnFocusLost(shell, parent));
        }

        shell.setLocation(x, y);

        Link label = new Link(shell, style);
        label.setText(content.getString());
        label.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));

        label.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.FILL).hint(wrap ? width : -1, -1).span(1, 1)
                .grab(true, false)
                .build());
        label.addSelectionListener(new HyperlinkLauncher());
        label.addMouseListener(new ShellCloseOnMouseDown(shell, parent));

        if (closeOnFocusLost) {
            label.addFocusListener(new ShellCloseOnFocusLost(shell, parent));
        }

        shell.pack(true);
        return shell;
    }

    /**
     * Moves the shell to the first of four placements whose tested corner lies on the monitor
     * containing the point. Each candidate is checked by one corner only. If no monitor contains
     * the point, or no placement fits, the shell keeps its current location.
     */
    public static void positionNearPoint(Shell shell, Point point, int horizontalGap, int verticalGap) {
        Monitor monitor = null;
        Monitor[] monitors = shell.getDisplay().getMonitors();
        for (int i = 0; i < monitors.length; i++) {
            if (monitors[i].getBounds().contains(point)) {
                monitor = monitors[i];
                break;
            }
        }
        if (null == monitor) {
            return;
        }
        horizontalGap = WidgetUtils.scaleHorizontal(horizontalGap);
        verticalGap = WidgetUtils.scaleHorizontal(verticalGap);
        int width = shell.getBounds().width;
        int height = shell.getBounds().height;

        // First choice: the top-left corner goes at point.x plus verticalGap and point.y, and the
        // bottom-right corner is tested, so the popup lies right of and below the point.
        Point rightTop = new Point(point.x + verticalGap, point.y);
        Point rightBottom = new Point(rightTop.x + width, rightTop.y + height);

        if (monitor.getBounds().contains(rightBottom)) {
            shell.setLocation(rightTop);
            return;
        }

        // Second choice lies left of the point, with its top at point.y, and its bottom-right
        // corner is tested. Example: a 1920 by 1080 monitor, point (1800, 100), a 300 by 200 shell
        // and gaps scaling to 0. The first corner (2100, 300) is off the monitor and (1800, 300)
        // is on it, so the shell goes to (1500, 100).
        Point leftBottom = new Point(point.x - horizontalGap, point.y + height);
        Point leftTop = new Point(leftBottom.x - width, leftBottom.y - height);

        if (monitor.getBounds().contains(leftBottom)) {
            shell.setLocation(leftTop);
            return;
        }

        // Third choice sits above the point on its right side, and its top-right corner is tested.
        Point topLeftRef = new Point(point.x + verticalGap, point.y - height);
        Point topRightRef = new Point(topLeftRef.x + width, topLeftRef.y);

        if (monitor.getBounds().contains(topRightRef)) {
            shell.setLocation(topLeftRef);
            return;
        }

        // Last choice sits above and to the left of the point, and its own top-left corner is
        // tested.
        Point topRightTopLeftRef = new Point(point.x - width - horizontalGap, point.y - height);
        if (monitor.getBounds().contains(topRightTopLeftRef)) {
            shell.setLocation(topRightTopLeftRef);
            return;
        }

    }

    /**
     * The point is the control's top-left corner in display coordinates. Passing the control's
     * width as verticalGap puts the popup just right of the control first: at unit scale, a
     * control at (100, 50) with width 80 gives (180, 50).
     */
    public static Shell createControlPopup(Shell parent, String message, int width, int height, Control relativeControl) {
        Rectangle rec = relativeControl.getBounds();
        Point point = relativeControl.getParent().toDisplay(relativeControl.getLocation());
        Shell displayShell = createStyledPopupShell(parent, point.x, point.y, width, height, true, new StyledString(message), true, SWT.WRAP);
        positionNearPoint(displayShell, point, 0, rec.width);

        return displayShell;
    }

    /**
     * Same placement as createControlPopup, but builds a Link popup whose selections go to
     * HyperlinkLauncher.
     */
    public static Shell createControlLinkPopup(Shell parent, String message, int width, int height, Control relativeControl) {
        Rectangle rec = relativeControl.getBounds();
        Point point = relativeControl.getParent().toDisplay(relativeControl.getLocation());
        Shell displayShell = createLinkPopupShell(parent, point.x, point.y, width, height, true, new StyledString(message), true, SWT.WRAP);
        positionNearPoint(displayShell, point, 0, rec.width);

        return displayShell;
    }

    public static Shell createPopupAt(Shell parent, String message, int width, int height, boolean wrap, Point point, boolean closeOnFocusLost) {
        return createStyledPopupAt(parent, new StyledString(message), width, height, wrap, point, closeOnFocusLost, SWT.NONE);
    }

    public static Shell createPopupAtWithStyle(Shell parent, String message, int width, int height, boolean wrap, Point point, boolean closeOnFocusLost, int style) {
        return createStyledPopupAt(parent, new StyledString(message), width, height, wrap, point, closeOnFocusLost, style);
    }

    /**
     * Gaps of 0 make the first placement put the popup's top-left corner exactly at the point.
     */
    public static Shell createStyledPopupAt(Shell parent, StyledString message, int width, int height, boolean wrap, Point point, boolean closeOnFocusLost, int style) {
        Shell displayShell = createStyledPopupShell(parent, point.x, point.y, width, height, wrap, message, closeOnFocusLost, style);
        positionNearPoint(displayShell, point, 0, 0);

        return displayShell;
    }

    /**
     * Returns the first direct child that is an ElidingLabel, which for styled popups is their
     * label. Link popups and null or disposed shells give null.
     */
    public static ElidingLabel findPopup(Shell window) {
        if (WidgetUtils.isNullOrDisposed(window)) {
            return null;
        }

        for (Control control : window.getChildren()) {
            if (control instanceof ElidingLabel) {
                return (ElidingLabel) control;
            }
        }

        return null;
    }

    /**
     * Adds an indented two-column block that numbers each link string from 1, with one number
     * label and one Link per row. An empty list still adds the empty block.
     */
    public static void addNumberedLinks(Composite parent, List<String> links) {
        Composite column = new Composite(parent, SWT.NONE);
        column.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).grab(true, false).indent(20, 0).build());
        column.setLayout(GridLayoutBuilder.create().numColumns(2).build());

        for (int i = 0; i < links.size(); i++) {
            String link = links.get(i);
            int count = i + 1;
            Label labelNumber = new Label(column, SWT.WRAP);
            labelNumber.setText(count + ".");
            labelNumber.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).build());

            Link labelLink = new Link(column, SWT.WRAP);
            labelLink.setText(link);
            labelLink.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
            WidgetUtils.setupLink(labelLink);
        }
    }

    /**
     * Grid layout with no spacing and no margins, so child widgets sit flush.
     */
    public static GridLayout createGridLayout(int numColumns) {
        return GridLayoutBuilder.create()
                .numColumns(numColumns)
                .equalWidth(false)
                .spacing(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .build();
    }
}
