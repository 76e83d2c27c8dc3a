package t3.utils.widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

/**
 * Static helpers shared by the SWT screens: disposal checks, running code on the UI thread, DPI
 * scaling, separators and spacers, tooltips, links and small painting routines.
 */
public final class WidgetUtils
{
    private static final Pattern HREF = Pattern.compile("<a(?:\\s+href=\"([^\"]*)\")?\\s*>([^<]*)</a>");

    private WidgetUtils()
    {
    }

    // ---- disposal checks; owners may be widgets, viewers or other holders of a widget ----

    public static boolean isDisposed(Object o)
    {
        if (o instanceof Widget w)
            return w.isDisposed();
        if (o instanceof Viewer v)
            return v.getControl() == null || v.getControl().isDisposed();
        return o == null;
    }

    public static boolean isNullOrDisposed(Object o)
    {
        return o == null || isDisposed(o);
    }

    public static boolean isAlive(Object o)
    {
        return !isNullOrDisposed(o);
    }

    public static boolean isLive(Object o)
    {
        return !isNullOrDisposed(o);
    }

    public static boolean isNotDisposed(Object o)
    {
        return !isNullOrDisposed(o);
    }

    public static boolean isAvailable(Object o)
    {
        return !isNullOrDisposed(o);
    }

    public static boolean isClosing(Shell shell)
    {
        return isNullOrDisposed(shell) || shell.getDisplay().isDisposed();
    }

    /**
     * A widget is usable when it exists, is not disposed and, for controls and items, is enabled.
     */
    public static boolean isUsable(Object o)
    {
        if (isNullOrDisposed(o))
            return false;
        if (o instanceof Control c)
            return c.isEnabled();
        if (o instanceof ToolItem t)
            return t.isEnabled();
        return true;
    }

    public static boolean anyDisposed(Object... widgets)
    {
        return Arrays.stream(widgets).anyMatch(WidgetUtils::isNullOrDisposed);
    }

    public static boolean isBlank(Object field)
    {
        if (isNullOrDisposed(field))
            return true;
        if (field instanceof Item i)
            return i.getText() == null || i.getText().isBlank();
        if (field instanceof Text t)
            return t.getText().isBlank();
        return false;
    }

    /**
     * A read-only text or a disabled control counts as locked.
     */
    public static boolean isLocked(Control c)
    {
        if (isNullOrDisposed(c))
            return true;
        if (c instanceof StyledText st)
            return !st.getEditable();
        return !c.getEnabled();
    }

    public static boolean isMinimizeBlocked(Shell shell)
    {
        // Shells with an open modal child must stay visible.
        return !isNullOrDisposed(shell) && Arrays.stream(shell.getShells())
                .anyMatch(s -> !s.isDisposed() && s.isVisible() && (s.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL)) != 0);
    }

    public static boolean isShellActive(Shell shell)
    {
        return !isNullOrDisposed(shell) && shell.getDisplay().getActiveShell() == shell;
    }

    public static boolean isRefreshKey(int keyCode)
    {
        return keyCode == SWT.F5;
    }

    public static boolean isPlainModifier(int modifierMask)
    {
        return (modifierMask & SWT.MODIFIER_MASK & ~SWT.MOD1) == 0;
    }

    // ---- running code on the UI thread ----

    public static Display getDisplay()
    {
        Display current = Display.getCurrent();
        return current != null ? current : Display.getDefault();
    }

    private static Display displayOf(Object owner)
    {
        if (owner instanceof Display d)
            return d;
        if (owner instanceof Widget w && !w.isDisposed())
            return w.getDisplay();
        if (owner instanceof Viewer v && v.getControl() != null && !v.getControl().isDisposed())
            return v.getControl().getDisplay();
        return getDisplay();
    }

    private static Runnable guarded(Object owner, Runnable r)
    {
        return () ->
        {
            if (owner instanceof Display d ? d.isDisposed() : isNullOrDisposed(owner))
                return;
            try
            {
                r.run();
            }
            catch (RuntimeException e)
            {
                Logger.error(e);
            }
        };
    }

    private static void later(Object owner, Runnable r)
    {
        Display display = displayOf(owner);
        if (!display.isDisposed())
            display.asyncExec(guarded(owner, r));
    }

    /**
     * Runs at once when already on the UI thread, otherwise queues the runnable.
     */
    private static void now(Object owner, Runnable r)
    {
        Display display = displayOf(owner);
        if (display.isDisposed())
            return;
        if (display.getThread() == Thread.currentThread())
            guarded(owner, r).run();
        else
            display.asyncExec(guarded(owner, r));
    }

    public static void asyncExec(Runnable r) { later(getDisplay(), r); }

    public static void asyncExec(Object owner, Runnable r) { later(owner, r); }

    public static void asyncExecFor(Object owner, Runnable r) { later(owner, r); }

    public static void asyncExecIfNotDisposed(Object owner, Runnable r) { later(owner, r); }

    public static void asyncRun(Runnable r) { later(getDisplay(), r); }

    public static void runAsync(Runnable r) { later(getDisplay(), r); }

    public static void runAsync(Object owner, Runnable r) { later(owner, r); }

    public static void runAsyncOn(Object owner, Runnable r) { later(owner, r); }

    public static void runLater(Runnable r) { later(getDisplay(), r); }

    public static void runLater(Object owner, Runnable r) { later(owner, r); }

    public static void runDeferred(Runnable r) { later(getDisplay(), r); }

    public static void runOnUiThreadLater(Runnable r) { later(getDisplay(), r); }

    public static void runWhenReady(Object owner, Runnable r) { later(owner, r); }

    public static void execOnShell(Shell shell, Runnable r) { later(shell, r); }

    public static void runInUi(Runnable r) { now(getDisplay(), r); }

    public static void runInUi(Object owner, Runnable r) { now(owner, r); }

    public static void runInUiThread(Object owner, Runnable r) { now(owner, r); }

    public static void runOnUi(Runnable r) { now(getDisplay(), r); }

    public static void runOnUiThread(Runnable r) { now(getDisplay(), r); }

    public static void runOnUiThread(Object owner, Runnable r) { now(owner, r); }

    public static void runInDisplay(Runnable r) { now(getDisplay(), r); }

    public static void runOnDisplay(Runnable r) { now(getDisplay(), r); }

    public static void runOnDisplay(Object owner, Runnable r) { now(owner, r); }

    public static void runOnItem(Object item, Runnable r) { now(item, r); }

    public static void run(Object owner, Runnable r) { now(owner, r); }

    public static void runWithViewer(Object viewer, Runnable r) { now(viewer, r); }

    public static void runIfAlive(Object owner, Runnable r) { now(owner, r); }

    public static void runIfNotDisposed(Object owner, Runnable r) { now(owner, r); }

    public static void execIfNotDisposed(Object owner, Runnable r) { now(owner, r); }

    public static void runSafely(Object owner, Runnable r) { now(owner, r); }

    public static void syncExec(Runnable r) { syncExec(getDisplay(), r); }

    public static void syncExec(Object owner, Runnable r)
    {
        Display display = displayOf(owner);
        if (!display.isDisposed())
            display.syncExec(guarded(owner, r));
    }

    public static void syncRun(Runnable r) { syncExec(getDisplay(), r); }

    @SuppressWarnings("unchecked")
    public static <T> T syncGet(Supplier<T> supplier)
    {
        Object[] result = new Object[1];
        getDisplay().syncExec(() -> result[0] = supplier.get());
        return (T) result[0];
    }

    /**
     * Runs an update on a viewer with its control's redraw switched off.
     */
    public static void runWithRedraw(StructuredViewer viewer, Runnable r)
    {
        if (isNullOrDisposed(viewer))
            return;
        Control control = viewer.getControl();
        control.setRedraw(false);
        try
        {
            r.run();
        }
        finally
        {
            control.setRedraw(true);
        }
    }

    public static void onResize(Control control, Runnable r)
    {
        control.addListener(SWT.Resize, e -> r.run());
    }

    /**
     * Calls the callback with each sash resize, so that the caller can store the weights.
     */
    public static void trackSashWeights(Shell shell, String key, SashForm sash, Consumer<Event> onChange)
    {
        Listener listener = e -> onChange.accept(e);
        for (Control child : sash.getChildren())
            child.addListener(SWT.Resize, listener);
    }

    // ---- scaling ----

    public static double getScaleX()
    {
        return getDisplay().getDPI().x / 96.0;
    }

    public static double getScaleY()
    {
        return getDisplay().getDPI().y / 96.0;
    }

    public static int scale(int px) { return (int) Math.round(px * getScaleX()); }

    public static int scaleX(int px) { return scale(px); }

    public static int scaleY(int px) { return (int) Math.round(px * getScaleY()); }

    public static int scaled(int px) { return scale(px); }

    public static int dp(int px) { return scale(px); }

    public static int dpToPx(int px) { return scale(px); }

    public static int dpOffset(int px) { return scale(px); }

    public static int scaleOffset(int px) { return scale(px); }

    public static int scalePixels(int px) { return scale(px); }

    public static int scaleWidth(int px) { return scale(px); }

    public static int scaleHorizontal(int px) { return scale(px); }

    public static int scaleHeight(int px) { return scaleY(px); }

    public static int scaleVertical(int px) { return scaleY(px); }

    /**
     * Height for a single-line field of the given line height, with room for its border.
     */
    public static int heightHint(int lineHeight) { return lineHeight + scaleY(6); }

    public static int linesToHeight(int lineHeight) { return lineHeight + scaleY(1); }

    public static int computeHeight(int height) { return scaleY(height); }

    public static int flagOf(int direction)
    {
        return direction == SWT.DOWN ? SWT.DOWN : direction == SWT.UP ? SWT.UP : SWT.NONE;
    }

    public static int toggleFlag(int direction)
    {
        return direction == SWT.UP ? SWT.DOWN : SWT.UP;
    }

    public static Monitor getMonitor(Shell shell)
    {
        return isNullOrDisposed(shell) ? getDisplay().getPrimaryMonitor() : shell.getMonitor();
    }

    /**
     * Key suffix that tells the main window's settings apart from those of further windows.
     */
    public static String getShellKey(Shell shell)
    {
        Shell[] shells = shell.getDisplay().getShells();
        int index = Arrays.asList(shells).indexOf(shell);
        return index <= 0 ? "" : "." + index;
    }

    // ---- enabling, text and colours ----

    public static void setEnabled(Object widget, boolean enabled)
    {
        if (isNullOrDisposed(widget))
            return;
        if (widget instanceof Control c)
            c.setEnabled(enabled);
        else if (widget instanceof ToolItem t)
            t.setEnabled(enabled);
        else if (widget instanceof MenuItem m)
            m.setEnabled(enabled);
    }

    public static void setToolItemEnabled(ToolItem item, boolean enabled) { setEnabled(item, enabled); }

    public static void setItemEnabled(MenuItem item, boolean enabled) { setEnabled(item, enabled); }

    public static void setMenuItemEnabled(MenuItem item, boolean enabled) { setEnabled(item, enabled); }

    public static void setControlEnabled(Control control, boolean enabled) { setEnabled(control, enabled); }

    public static void setEnabledState(Control control, boolean enabled) { setEnabled(control, enabled); }

    public static void setEnabledRecursive(Control control, boolean enabled)
    {
        if (isNullOrDisposed(control))
            return;
        control.setEnabled(enabled);
        if (control instanceof Composite c)
            for (Control child : c.getChildren())
                setEnabledRecursive(child, enabled);
    }

    public static void setText(Item item, String text)
    {
        if (!isNullOrDisposed(item))
            item.setText(text);
    }

    public static void setItemText(Item item, String text) { setText(item, text); }

    public static void setBackground(Control control, Color color)
    {
        if (!isNullOrDisposed(control))
            control.setBackground(color);
    }

    public static void setForeground(Control control, Color color)
    {
        if (!isNullOrDisposed(control))
            control.setForeground(color);
    }

    public static void setBackgroundDeep(Control control, Color color)
    {
        setBackground(control, color);
        if (control instanceof Composite c && !c.isDisposed())
            for (Control child : c.getChildren())
                setBackgroundDeep(child, color);
    }

    public static void setForegroundDeep(Control control, Color color)
    {
        setForeground(control, color);
        if (control instanceof Composite c && !c.isDisposed())
            for (Control child : c.getChildren())
                setForegroundDeep(child, color);
    }

    /**
     * Gives the colour to every child of the composite that is of the given class.
     */
    public static void applyTheme(Composite composite, Color background, Class<?> type)
    {
        if (isNullOrDisposed(composite))
            return;
        if (type.isInstance(composite))
            composite.setBackground(background);
        for (Control child : composite.getChildren())
        {
            if (type.isInstance(child))
                child.setBackground(background);
            if (child instanceof Composite c)
                applyTheme(c, background, type);
        }
    }

    public static void adapt(Control control)
    {
        // Labels take their parent's colours, so they blend into toolbars and headers.
        control.setBackground(control.getParent().getBackground());
        control.setForeground(control.getParent().getForeground());
    }

    public static void applyBackground(Composite composite)
    {
        composite.setBackgroundMode(SWT.INHERIT_FORCE);
    }

    public static void applyLabelStyle(Label label)
    {
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    }

    public static void styleAsHeader(Label label)
    {
        label.setFont(org.eclipse.jface.resource.JFaceResources.getBannerFont());
    }

    public static void styleTabFolder(CTabFolder folder)
    {
        folder.setSimple(false);
        folder.setTabHeight(scaleY(26));
    }

    // ---- layout defaults ----

    /**
     * Gives each child created so far that has no layout data a grid cell that fills the row, and
     * lets the children inherit the composite's background.
     */
    private static void applyChildDefaults(Composite composite)
    {
        composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
        if (!(composite.getLayout() instanceof GridLayout))
            return;
        for (Control child : composite.getChildren())
            if (child.getLayoutData() == null)
                child.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    public static void configure(Composite c) { applyChildDefaults(c); }

    public static void installDefaults(Composite c) { applyChildDefaults(c); }

    public static void applyDefaults(Composite c) { applyChildDefaults(c); }

    public static void applyLayoutDefaults(Composite c) { applyChildDefaults(c); }

    public static void applyStyle(Composite c) { applyChildDefaults(c); }

    public static void applyDefaultStyle(Composite c) { applyChildDefaults(c); }

    public static void prepareComposite(Composite c) { applyChildDefaults(c); }

    public static void layoutSection(Composite section)
    {
        section.layout(true, true);
        section.getParent().layout(true, true);
    }

    public static void fillParent(Composite composite)
    {
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    public static void setSpacing(Composite composite, Point spacing)
    {
        if (composite.getLayout() instanceof GridLayout layout)
        {
            layout.horizontalSpacing = spacing.x;
            layout.verticalSpacing = spacing.y;
        }
    }

    public static void setLayoutData(Control control, Object data)
    {
        control.setLayoutData(data);
    }

    /**
     * Traversal keys move focus out of the composite's children instead of being swallowed.
     */
    public static void attachListeners(Composite composite)
    {
        for (Control child : composite.getChildren())
            child.addTraverseListener(e ->
            {
                if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS)
                    e.doit = true;
            });
    }

    public static void clearWidgets(Composite composite)
    {
        for (Control child : composite.getChildren())
            child.dispose();
    }

    public static void recenter(Shell shell)
    {
        Shell parent = shell.getParent() instanceof Shell p ? p : null;
        centerOn(parent, shell);
    }

    public static void centerOn(Shell parent, Shell shell)
    {
        Rectangle area = parent != null && !parent.isDisposed() ? parent.getBounds() : shell.getMonitor().getClientArea();
        Point size = shell.getSize();
        shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
    }

    public static void bringToFront(Shell shell)
    {
        if (isNullOrDisposed(shell))
            return;
        if (shell.getMinimized())
            shell.setMinimized(false);
        shell.forceActive();
    }

    public static void restoreFocus(Shell shell)
    {
        if (!isNullOrDisposed(shell))
            shell.setFocus();
    }

    public static void press(Button button)
    {
        if (isUsable(button))
            button.notifyListeners(SWT.Selection, new Event());
    }

    // ---- creating controls ----

    public static Composite createComposite(Composite parent, int columns, boolean equalWidth,
                                            boolean grabHorizontal, boolean grabVertical, boolean margins)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(columns, equalWidth);
        if (!margins)
            layout.marginWidth = layout.marginHeight = 0;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, grabHorizontal, grabVertical));
        return composite;
    }

    /**
     * Status bar row at the bottom of a view; the flags say whether its text may be bold, italic
     * or clickable and whether the refresh entry is on its menu.
     */
    public static Composite createStatusBar(Composite parent, int columns, boolean bold, boolean italic,
                                            boolean clickable, boolean refreshOnMenu)
    {
        Composite bar = createComposite(parent, columns, false, true, false, false);
        bar.setData("status.bold", bold);
        bar.setData("status.italic", italic);
        bar.setData("status.clickable", clickable);
        bar.setData("status.refreshOnMenu", refreshOnMenu);
        return bar;
    }

    public static Composite createPage(Composite folder, Consumer<Composite> content)
    {
        Composite page = new Composite(folder, SWT.NONE);
        page.setLayout(new FillLayout());
        content.accept(page);
        return page;
    }

    /**
     * A label that fills its row; it wraps its text unless singleLine is set.
     */
    public static Label createLabel(Composite parent, boolean singleLine)
    {
        Label label = new Label(parent, singleLine ? SWT.NONE : SWT.WRAP);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return label;
    }

    public static Label addLabel(Composite parent, String text)
    {
        Label label = createLabel(parent, true);
        label.setText(text);
        return label;
    }

    /**
     * A selectable control is a link, otherwise a label.
     */
    public static Control createTextControl(Composite parent, boolean selectable)
    {
        Control control = selectable ? new Link(parent, SWT.WRAP) : new Label(parent, SWT.WRAP);
        control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return control;
    }

    public static Button createCheckbox(Composite parent)
    {
        Button button = new Button(parent, SWT.CHECK);
        button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        return button;
    }

    public static Label createSpacerLabel(Composite parent)
    {
        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return label;
    }

    public static Label createHorizontalSeparator(Composite parent)
    {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return separator;
    }

    public static Label addHorizontalSeparator(Composite parent) { return createHorizontalSeparator(parent); }

    public static Label addSeparator(Composite parent) { return createHorizontalSeparator(parent); }

    public static Label addSeparator(Composite parent, Point span, Point indent)
    {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, span.x, span.y);
        data.horizontalIndent = indent.x;
        data.verticalIndent = indent.y;
        separator.setLayoutData(data);
        return separator;
    }

    public static Label addVerticalSeparator(Composite parent)
    {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.VERTICAL);
        separator.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
        return separator;
    }

    public static Label createVerticalSeparator(Composite parent, Object layoutData)
    {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.VERTICAL);
        separator.setLayoutData(layoutData);
        return separator;
    }

    public static Label addFiller(Composite parent, Object layoutData)
    {
        Label filler = new Label(parent, SWT.NONE);
        filler.setLayoutData(layoutData);
        return filler;
    }

    public static Label addSpacer(Composite parent)
    {
        return addSpacer(parent, new Point(1, 1));
    }

    public static Label addSpacer(Composite parent, Point span)
    {
        return addSpacer(parent, span, new Point(0, 0));
    }

    public static Label addSpacer(Composite parent, Point span, Point indent)
    {
        Label spacer = new Label(parent, SWT.NONE);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, span.x, span.y);
        data.horizontalIndent = indent.x;
        data.verticalIndent = indent.y;
        spacer.setLayoutData(data);
        return spacer;
    }

    // ---- tool bars ----

    public static ToolItem addSeparator(ToolBar toolBar)
    {
        return new ToolItem(toolBar, SWT.SEPARATOR);
    }

    public static ToolItem addSeparator(ToolBar toolBar, int width)
    {
        return addSeparator(toolBar, width, true);
    }

    /**
     * A visible separator draws a line; otherwise it is blank space of the given width.
     */
    public static ToolItem addSeparator(ToolBar toolBar, int width, boolean visible)
    {
        ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
        if (!visible)
        {
            Label blank = new Label(toolBar, SWT.NONE);
            item.setControl(blank);
        }
        item.setWidth(scale(width));
        return item;
    }

    public static ToolItem addSpacer(ToolBar toolBar) { return addSeparator(toolBar, 4, false); }

    public static ToolItem addSpacer(ToolBar toolBar, int width) { return addSeparator(toolBar, width, false); }

    public static ToolItem addSpacer(ToolBar toolBar, int width, boolean visible) { return addSeparator(toolBar, width, visible); }

    public static ToolItem addToolSeparator(ToolBar toolBar) { return addSeparator(toolBar); }

    public static ToolItem addToolSpacer(ToolBar toolBar, int width) { return addSpacer(toolBar, width); }

    public static ToolItem createToolSeparator(ToolBar toolBar, int width) { return addSeparator(toolBar, width, true); }

    public static ToolItem createSeparator(ToolBar toolBar, int width) { return addSeparator(toolBar, width, true); }

    public static ToolItem separator(ToolBar toolBar, int width) { return addSeparator(toolBar, width, true); }

    public static ToolItem createSpacer(ToolBar toolBar, int width) { return addSpacer(toolBar, width); }

    public static ToolItem createToolItem(ToolBar toolBar, int width) { return addSpacer(toolBar, width); }

    public static List<ToolItem> getToolItems(ToolBar toolBar, int from)
    {
        List<ToolItem> items = new ArrayList<>(Arrays.asList(toolBar.getItems()));
        return items.subList(Math.min(from, items.size()), items.size());
    }

    /**
     * Shows the menu below the tool bar's first drop-down item when that item's arrow is pressed.
     * A tool bar without a drop-down item yet is left alone: a press there belongs to the item
     * under it, and the caller's own drop-down item, made later, shows the menu.
     */
    public static void attachMenu(ToolBar toolBar, Menu menu)
    {
        for (ToolItem item : toolBar.getItems())
        {
            if ((item.getStyle() & SWT.DROP_DOWN) != 0)
            {
                item.addListener(SWT.Selection, e ->
                {
                    Rectangle bounds = item.getBounds();
                    menu.setLocation(toolBar.toDisplay(bounds.x, bounds.y + bounds.height));
                    menu.setVisible(true);
                });
                return;
            }
        }
    }

    /**
     * Ties a pop-up menu, which belongs to the shell, to the composite: it is disposed with the
     * composite. A press on the composite belongs to what is under it; the caller shows the menu.
     */
    public static void attachMenu(Composite composite, Menu menu)
    {
        composite.addDisposeListener(e -> menu.dispose());
    }

    public static void showMenu(Menu menu)
    {
        menu.setLocation(menu.getDisplay().getCursorLocation());
        menu.setVisible(true);
    }

    public static MenuGroup createSubMenu(Menu menu, String text, Image image)
    {
        return createSubMenuAt(menu, text, image, menu.getItemCount());
    }

    public static MenuGroup createSubMenuAt(Menu menu, String text, Image image, int index)
    {
        MenuItem rootItem = new MenuItem(menu, SWT.CASCADE, index);
        rootItem.setText(text);
        if (image != null)
            rootItem.setImage(image);
        Menu subMenu = new Menu(rootItem);
        rootItem.setMenu(subMenu);
        return new MenuGroup(rootItem, subMenu);
    }

    public static ToolBar createDescriptionToolBar(Composite parent, String description)
    {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
        setHelpText(toolBar, description);
        return toolBar;
    }

    // ---- help and tooltips ----

    /**
     * Adds an information item to the tool bar whose tooltip shows the text, wrapped near the given
     * width.
     */
    public static ToolItem setHelpTooltip(ToolBar toolBar, String text, int width)
    {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(infoIcon(toolBar));
        item.setToolTipText(wrap(text, width));
        return item;
    }

    private static Image infoIcon(ToolBar toolBar)
    {
        Image system = toolBar.getDisplay().getSystemImage(SWT.ICON_INFORMATION);
        ImageData data = system.getImageData().scaledTo(scale(16), scale(16));
        Image icon = new Image(toolBar.getDisplay(), data);
        toolBar.addDisposeListener(e -> icon.dispose());
        return icon;
    }

    /**
     * Breaks the text into lines of about width/6 characters, as tooltips do not wrap by
     * themselves.
     */
    private static String wrap(String text, int width)
    {
        int max = Math.max(20, width / 6);
        StringBuilder out = new StringBuilder();
        int lineLength = 0;
        for (String word : text.split(" "))
        {
            if (lineLength > 0 && lineLength + word.length() > max)
            {
                out.append('\n');
                lineLength = 0;
            }
            else if (lineLength > 0)
            {
                out.append(' ');
                lineLength++;
            }
            out.append(word);
            lineLength = word.contains("\n") ? word.length() - word.lastIndexOf('\n') - 1 : lineLength + word.length();
        }
        return out.toString();
    }

    public static ToolItem setHelpText(ToolBar toolBar, String text) { return setHelpTooltip(toolBar, text, 300); }

    public static ToolItem setInfoTooltip(ToolBar toolBar, String text) { return setHelpTooltip(toolBar, text, 300); }

    public static ToolItem setTooltip(ToolBar toolBar, String text, int width) { return setHelpTooltip(toolBar, text, width); }

    public static ToolItem setTooltipWithWidth(ToolBar toolBar, String text, int width) { return setHelpTooltip(toolBar, text, width); }

    public static ToolItem addToolTip(ToolBar toolBar, String text, int width) { return setHelpTooltip(toolBar, text, width); }

    public static void setTooltip(Control control, String text)
    {
        control.setToolTipText(wrap(text, 300));
    }

    public static ToolItem addHelp(Composite parent, String text) { return addHelpTip(parent, text, 300); }

    public static ToolItem addHelpText(Composite parent, String text) { return addHelpTip(parent, text, 300); }

    public static ToolItem addHelpTip(Composite parent, String text, int width)
    {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
        toolBar.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        return setHelpTooltip(toolBar, text, width);
    }

    // ---- links ----

    private static String linkTarget(Link link, String eventText)
    {
        if (eventText != null && !eventText.isBlank())
            return eventText;
        Matcher m = HREF.matcher(link.getText());
        if (!m.find())
            return null;
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    public static void openLink(Link link)
    {
        String target = linkTarget(link, null);
        if (target != null)
            Program.launch(target);
    }

    public static void openLinksInBrowser(Link link)
    {
        link.addListener(SWT.Selection, e ->
        {
            String target = linkTarget(link, e.text);
            if (target != null)
                Program.launch(target);
        });
    }

    public static void addLinkListener(Link link) { openLinksInBrowser(link); }

    public static void enableLinks(Link link) { openLinksInBrowser(link); }

    public static void configureLink(Link link) { openLinksInBrowser(link); }

    public static void setupLink(Link link) { openLinksInBrowser(link); }

    public static void autoSize(Link link)
    {
        link.getParent().addListener(SWT.Resize, e ->
        {
            int width = link.getParent().getClientArea().width;
            Point size = link.computeSize(width, SWT.DEFAULT);
            if (link.getLayoutData() instanceof GridData data)
            {
                data.widthHint = width;
                data.heightHint = size.y;
            }
        });
    }

    // ---- messages ----

    public static void showMessage(Shell shell, String message)
    {
        MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
        box.setMessage(message);
        box.open();
    }

    /**
     * Opens a resizable window that shows the document as indented JSON.
     */
    public static void showDocument(Shell parent, Document document)
    {
        Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText("Document");
        shell.setLayout(new FillLayout());
        StyledText text = new StyledText(shell, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        text.setText(document == null ? "" : document.toJson(JsonWriterSettings.builder().indent(true).build()));
        shell.setSize(scaleWidth(600), scaleHeight(500));
        centerOn(parent, shell);
        shell.open();
    }

    public static void showJson(Shell parent, Document document) { showDocument(parent, document); }

    // ---- tabs ----

    public static CTabItem createTabItem(CTabFolder folder, int style)
    {
        return new CTabItem(folder, style);
    }

    public static CTabItem createTabItem(CTabFolder folder, int style, int index)
    {
        return new CTabItem(folder, style, index);
    }

    public static TabsContainer createTabsContainer(Composite parent)
    {
        TabsContainer tabs = new TabsContainer(parent);
        tabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return tabs;
    }

    /**
     * The tab item whose control is the given control or holds it.
     */
    public static CTabItem getTabItem(Control control)
    {
        for (Control c = control; c != null; c = c.getParent())
        {
            if (c.getParent() instanceof CTabFolder folder)
                for (CTabItem item : folder.getItems())
                    if (item.getControl() == c)
                        return item;
        }
        return null;
    }

    public static CTabItem getCTabItem(Control control) { return getTabItem(control); }

    public static CTabItem findItem(Control control) { return getTabItem(control); }

    public static void markActive(Control control)
    {
        CTabItem item = getTabItem(control);
        if (item != null)
            item.getParent().setSelection(item);
    }

    // ---- images, painting and label providers ----

    public static Image toDisabledImage(Image image)
    {
        return new Image(image.getDevice(), image, SWT.IMAGE_DISABLE);
    }

    /**
     * Copy of the image drawn over the background colour.
     */
    public static Image copyImage(Image image, Color background)
    {
        Rectangle bounds = image.getBounds();
        Image copy = new Image(image.getDevice(), bounds.width, bounds.height);
        GC gc = new GC(copy);
        try
        {
            gc.setBackground(background);
            gc.fillRectangle(bounds);
            gc.drawImage(image, 0, 0);
        }
        finally
        {
            gc.dispose();
        }
        return copy;
    }

    public static void drawBorder(GC gc, Control control, Color color)
    {
        drawSides(gc, control, color, true, true, true, true);
    }

    public static void drawBorder(GC gc, Control control, boolean top, boolean bottom, boolean left, boolean right)
    {
        drawSides(gc, control, control.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW), top, bottom, left, right);
    }

    public static void paintBorder(GC gc, Control control)
    {
        drawBorder(gc, control, true, true, true, true);
    }

    /**
     * Draws one-pixel lines along the chosen sides of the control's client area.
     */
    public static void drawSides(GC gc, Control control, Color color, boolean top, boolean bottom, boolean left, boolean right)
    {
        Rectangle r = control instanceof Composite c ? c.getClientArea() : control.getBounds();
        Color old = gc.getForeground();
        gc.setForeground(color);
        int x2 = r.x + r.width - 1;
        int y2 = r.y + r.height - 1;
        if (top)
            gc.drawLine(r.x, r.y, x2, r.y);
        if (bottom)
            gc.drawLine(r.x, y2, x2, y2);
        if (left)
            gc.drawLine(r.x, r.y, r.x, y2);
        if (right)
            gc.drawLine(x2, r.y, x2, y2);
        gc.setForeground(old);
    }

    /**
     * Label provider that shows nothing, for spacer columns.
     */
    public static ColumnLabelProvider blankLabelProvider(ColumnLabelProvider provider)
    {
        return new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                return "";
            }

            @Override
            public Color getBackground(Object element)
            {
                return provider.getBackground(element);
            }
        };
    }

    /**
     * Wraps a provider so that an exception in it shows an empty cell instead of breaking the
     * viewer.
     */
    public static CellLabelProvider wrapLabelProvider(CellLabelProvider provider)
    {
        return new CellLabelProvider()
        {
            @Override
            public void update(ViewerCell cell)
            {
                try
                {
                    provider.update(cell);
                }
                catch (RuntimeException e)
                {
                    Logger.error(e, "Label provider failed");
                    cell.setText("");
                }
            }

            @Override
            public String getToolTipText(Object element)
            {
                return provider.getToolTipText(element);
            }

            @Override
            public void dispose()
            {
                provider.dispose();
                super.dispose();
            }
        };
    }
}
