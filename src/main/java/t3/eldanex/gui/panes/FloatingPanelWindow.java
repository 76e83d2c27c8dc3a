/*
 * JFace tool window that borrows an existing composite. On creation the content is reparented into
 * a bordered wrapper, and on close it is handed back to its earlier parent. The shell sits beside
 * an anchor rectangle in the current tab's sidebar and takes the anchor's height. Losing focus
 * closes it; closing runs the caller's callback, sets the current TabOpener read-only and
 * schedules a DelayedHideTask one second later.
 */
package t3.eldanex.gui.panes;

import java.util.Timer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import eldanex.gui.TabOpener;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class FloatingPanelWindow extends Window {

	private Composite content;
	private Composite originalParent;
	protected final Rectangle anchor;
	private final Runnable onClose;

	protected FloatingPanelWindow(Shell parentShell, Composite content, Rectangle anchor, int width,
			Runnable onClose) {
		super(parentShell);
		// Tool shell with no title bar or native border that can still be resized; the visible
		// border comes from the wrapper's paint listener.
		setShellStyle(SWT.TOOL | SWT.NO_TRIM | SWT.RESIZE);
		this.content = content;
		this.anchor = anchor;
		this.onClose = onClose;
	}

	@Override
	protected Control createContents(Composite parent) {
		// create a wrapper composite to hold the content
		PopupContent wrapper = new PopupContent(this, parent, SWT.NONE, this);
		wrapper.setLayout(GridLayoutBuilder.noMargins().extendedMargins(0, 1, 1, 1).build());
		wrapper.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		// draw a border around the content
		wrapper.addPaintListener(
				e -> WidgetUtils.drawSides(e.gc, wrapper, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, true, false, true));

		moveContentTo(wrapper);
		return wrapper;
	}

	protected void moveContentTo(Composite composite) {
		// The parent is recorded before reparenting so restoreContent can move this same composite
		// back to where it came from.
		originalParent = content.getParent();
		content.setParent(composite);
	}

	protected void restoreContent() {
		// The content is moved back only when the original parent tests as usable.
		if (WidgetUtils.isUsable(originalParent)) {
			content.setParent(originalParent);
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Any deactivation, such as a click outside the shell, goes through close(), so losing
		// focus takes the same path as an explicit close.
		newShell.addListener(SWT.Deactivate, e -> close());
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		Rectangle tab = TabOpener.getCurrent().getShell().getBounds();
		// Example: shell x 100, anchor x 0 and width 40, marginLeft 5, scale 1 gives x =
		// 100+0+40+5+1 = 146, just right of the anchor; because the window is anchor.height tall,
		// it ends marginBottom plus one pixel above the shell's bottom edge. The sidebar layout
		// must be a GridLayout for the casts to succeed.
		return new Point(tab.x + anchor.x + anchor.width
				+ ((GridLayout) TabOpener.getCurrent().getSidebar().getLayout()).marginLeft + WidgetUtils.scaled(1),
				tab.y + tab.height - anchor.height
						- ((GridLayout) TabOpener.getCurrent().getSidebar().getLayout()).marginBottom
						- WidgetUtils.scaled(1));
	}

	@Override
	protected Point getInitialSize() {
		// Fixed width of 305 scaled for the display; the height matches the anchor.
		return new Point(WidgetUtils.scaled(305), anchor.height);
	}

	@Override
	public boolean close() {
		restoreContent();
		onClose.run();
		// With read-only set, the next ToggleMouseUpListener mouse-up only clears the flag, so a
		// sidebar click that deactivates this window does not also run the toggle action.
		TabOpener.getCurrent().setReadOnly(true);

		Timer t = new Timer();
		// The task gets this window and its Timer; it fires once after 1000 ms on the Timer's own
		// background thread, not the SWT UI thread.
		t.schedule(new DelayedHideTask(this, t), 1000);
		return super.close();
	}

}
