/*
 * Base for borderless tool windows pinned near the bottom-right corner of their parent shell.
 * createContents builds one bordered main panel in a one-column grid and fills it through three
 * hooks called in fixed order: footer, content, actions. Rows therefore stack top to bottom in
 * that order. contentSize must be set before the window is created, because getInitialSize and
 * positionWindow both read it. The hand cursor is shared by all of the window's controls and lives
 * until close.
 */
package t3.utils.gui.dialogs.notifications;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import eldanex.gui.TabOpener;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.GridDataBuilder;
import app.utils.gui.ColorFactory;
import app.utils.gui.ImageLoader;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

class DialogBase extends Window {
	protected Point contentSize;
	/**
	 * Gap in unscaled pixels between the window and the parent's bottom-right corner;
	 * positionWindow scales it per axis.
	 */
	protected final int margin = 25;
	private MainPanel contentPanel;
	protected final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
	protected Runnable closeAction;
	/**
	 * Chosen once at construction, so a theme switch while the window is open does not change the
	 * border.
	 */
	protected Color borderColor = ThemeSettings.INSTANCE.isDarkTheme() ? ColorFactory.getColor(125, 125, 125)
			: ColorFactory.getColor(36, 36, 36);

	DialogBase(Shell parentShell) {
		super(parentShell);
		// NO_TRIM removes the title bar and frame; TOOL asks for a small tool-window shell.
		this.setShellStyle(SWT.TOOL | SWT.NO_TRIM);
	}

	@Override
	protected void configureShell(Shell shell) {
		shell.setLayout(new FillLayout(SWT.VERTICAL));
	}

	@Override
	protected Point getInitialSize() {
		// The shell is sized from contentSize, so subclasses must assign it before open.
		return getShell().computeSize(this.contentSize.x, this.contentSize.y, true);
	}

	public Composite createPanel(Composite parent) {
		contentPanel = new MainPanel(parent, SWT.NONE);
		contentPanel.setBackground(primaryBackground());
		contentPanel.setLayout(
				GridLayoutBuilder.create().margins(1, 1)
						.spacing(0, 0)
						.numColumns(1)
						.build());
		contentPanel.setLayoutData(
				GridDataBuilder.create().grab(true, true)
						.build());
		// Clicking empty panel space hands focus back to the current tab opener's shell, so the
		// popup does not keep it.
		contentPanel.addListener(SWT.MouseUp, (e) -> TabOpener.getCurrent().getShell().forceFocus());

		// Hook order fixes row order in the one-column grid: footer on top, then content, then
		// actions.
		buildFooter(contentPanel);

		buildContent(contentPanel);

		buildActions(contentPanel);

		contentPanel.addPaintListener(
				(e) -> WidgetUtils.drawBorder(
						e.gc,
						contentPanel,
						borderColor
				)
		);

		return contentPanel;
	}

	protected Color primaryBackground() {
		Color base = Theme.getColor("primary-background", ColorFactory.getColor(247, 247, 247));
		// Dark theme lowers every channel by 16, so a themed base of 60,60,60 becomes 44,44,44;
		// light theme uses the base unchanged, by default 247,247,247.
		int d = ThemeSettings.INSTANCE.isDarkTheme() ? -16 : 0;
		return ColorFactory.getColor(base.getRed() + d, base.getGreen() + d, base.getBlue() + d);
	}

	protected void buildFooter(Composite parent) {}

	protected void buildContent(Composite parent) {}

	protected void buildActions(Composite parent) {}

	protected ToolItem createCloseItem(Composite parent, String text) {
		ToolBar toolBar = (ToolBar) WidgetFactory.INSTANCE.createToolBar(parent);
		toolBar.setLayoutData(
				GridDataBuilder.create().grab(false, true)
						.build());
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setImage(
				ImageLoader.load(ThemeSettings.INSTANCE.getIconPath() + "Close.png"));
		item.setToolTipText(text);
		// This item closes the whole window, not a single entry inside it.
		item.addListener(SWT.Selection, (e) -> close());
		toolBar.addListener(SWT.MouseEnter, (e) -> toolBar.setCursor(handCursor));
		return item;
	}

	public void setCloseAction(Runnable action) {
		this.closeAction = action;
	}

	protected void positionWindow() {
		Rectangle bounds = getParentShell().getBounds();
		// Example: a parent at x 100 with width 1000, content width 356 and scale 1.5 gives a
		// margin of Math.round(37.5) = 38, so x = 100 + 1000 - 356 - 38 = 706; y is worked out the
		// same way from height.
		getShell().setLocation(
				bounds.x + bounds.width - this.contentSize.x - (int) Math.round((double) margin * WidgetUtils.getScaleX()),
				bounds.y + bounds.height - this.contentSize.y - (int) Math.round((double) margin * WidgetUtils.getScaleY()));
	}

	// the hand cursor belongs to this window and is released with it
	@Override
	public boolean close() {
		this.handCursor.dispose();
		return super.close();
	}

	@Override
	public Control createContents(Composite parent) {
		return createPanel(parent);
	}

}
