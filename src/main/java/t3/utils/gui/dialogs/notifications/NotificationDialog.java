/*
 * Shows a queue of notifications in one corner window, one entry at a time, with a footer switcher
 * when more than one is queued. Entries live in an insertion-ordered map keyed by UUID, and
 * currentIndex points into that order. findNotificationKey turns an index back into a key by
 * walking the keys. showNotificationAt is the single refresh path: it updates the counter, icon
 * and text, toggles the footer and the per-entry close button, rewires the action link, and then
 * resizes and repositions the shell. The widgets exist only after open has built the contents, so
 * addNotification and navigation expect an open window.
 */
package t3.utils.gui.dialogs.notifications;

import java.util.LinkedHashMap;
import java.util.UUID;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.GridDataBuilder;
import app.utils.Platform;
import app.utils.gui.ColorFactory;
import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;
import app.utils.gui.ImageLoader;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

class NotificationDialog extends DialogBase {
	/**
	 * Used while the footer is visible; it is 34 unscaled pixels taller than collapsedSize, and
	 * both are 356 wide, scaled per axis.
	 */
	private Point expandedSize = new Point((int) Math.round(356.0 * WidgetUtils.getScaleX()),
			(int) Math.round(210.0 * WidgetUtils.getScaleY()));
	private Point collapsedSize = new Point((int) Math.round(356.0 * WidgetUtils.getScaleX()),
			(int) Math.round(176.0 * WidgetUtils.getScaleY()));

	/**
	 * LinkedHashMap keeps insertion order, so index 0 is the oldest entry and size - 1 the newest.
	 * Putting an existing key replaces its value without moving it.
	 */
	private final LinkedHashMap<UUID, NotificationEntry> notifications = new LinkedHashMap<>();
	private int currentIndex = 0;
	private FooterPanel footer;
	private Label counterLabel;
	private Label iconLabel;
	private Label titleLabel;
	private ToolItem dismissItem;
	private Label contentLabel;
	private Label actionLink;

	/**
	 * Run after a dismissal that leaves entries in the queue; the manager passes a callback that
	 * repositions its notice window on the same shell.
	 */
	private final Runnable onEmpty;

	NotificationDialog(Shell parentShell, NotificationEntry firstEntry, UUID key, Runnable onEmpty) {
		super(parentShell);

		// Opens at the expanded size; showNotificationAt switches to collapsed once it knows there
		// is only one entry.
		this.contentSize = expandedSize;
		this.onEmpty = onEmpty;

		notifications.clear();
		notifications.put(key, firstEntry);

		// Closing along with the parent shell runs closeAction, so the manager drops this dialog
		// from its list.
		parentShell.addDisposeListener((e) -> close());
	}

	@Override
	protected void buildFooter(Composite parent) {
		this.footer = new FooterPanel(parent, SWT.NONE);
		footer.setBackground(footerBackground());
		footer.setLayout(GridLayoutBuilder.create()
				.numColumns(2)
				.margins(15, 7)
				.build());
		footer.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.build());
		footer.addListener(SWT.MouseUp, (e) -> this.getParentShell().forceFocus());
		footer.addPaintListener((e) -> WidgetUtils.drawSides(
				e.gc,
				footer,
				borderColor,
				false,
				true,
				false,
				false
		));

		// The switcher takes the left grid column and the "Dismiss all" close item the right; both
		// take on the footer background.
		buildSwitcher(footer);
		createCloseItem(footer, "Dismiss all").getParent().setBackground(footer.getBackground());
	}

	private Color footerBackground() {
		// Dark theme adds 6 per channel, so with a base of 40 the footer is 46 while the content
		// panel, which takes 16 off the same base, is 24. Light theme uses the base unchanged, by
		// default 227.
		Color base = Theme.getColor("primary-background", ColorFactory.getColor(227, 227, 227));
		int d = ThemeSettings.INSTANCE.isDarkTheme() ? 6 : 0;
		return ColorFactory.getColor(base.getRed() + d, base.getGreen() + d, base.getBlue() + d);
	}

	@Override
	protected void buildContent(Composite parent) {
		ContentPanel panel = new ContentPanel(parent, SWT.NONE);
		panel.setBackground(primaryBackground());
		// Two columns: the icon container on the left, and the title row above the message on the
		// right.
		panel.setLayout(GridLayoutBuilder.create()
				.margins(15, 11)
				.spacing(0, 7)
				.numColumns(2)
				.build());
		panel.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.build());
		panel.addListener(SWT.MouseUp, (e) -> this.getParentShell().forceFocus());

		// icon container
		Composite iconContainer = new Composite(panel, SWT.NONE);
		iconContainer.setBackground(panel.getBackground());
		iconContainer.setLayout(GridLayoutBuilder.create()
				.margins(0, 0)
				.extendedMargins(0, 10, 3, 0)
				.build());
		// span(1, 2) lets the icon sit beside both the title row and the message.
		iconContainer.setLayoutData(GridDataBuilder.create()
				.span(1, 2)
				.align(SWT.FILL, SWT.FILL)
				.grab(false, true)
				.build());
		iconContainer.addListener(SWT.MouseUp, (e) -> this.getParentShell().forceFocus());

		// icon
		iconLabel = new Label(iconContainer, SWT.NONE);
		iconLabel.setBackground(iconContainer.getBackground());
		iconLabel.addListener(SWT.MouseUp, (e) -> this.getParentShell().forceFocus());

		// title container
		Composite titleContainer = new Composite(panel, SWT.NONE);
		titleContainer.setBackground(panel.getBackground());
		titleContainer.setLayout(GridLayoutBuilder.create()
				.numColumns(2)
				.margins(0, 0)
				.build());
		titleContainer.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, false)
				.build());
		titleContainer.addListener(SWT.MouseUp, (e) -> this.getParentShell().forceFocus());

		// title
		titleLabel = new Label(titleContainer, SWT.NONE);
		titleLabel.setBackground(titleContainer.getBackground());
		titleLabel.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.build());
		titleLabel.setFont(FontUtils.getFontForDisplay(
				FontKind.DISMISSIBLE_DIALOG_TITLE_FONT,
				Display.getDefault()
		));
		titleLabel.addListener(SWT.MouseUp, (e) -> this.getParentShell().forceFocus());

		// close button
		dismissItem = createCloseItem(titleContainer, "Dismiss");
		dismissItem.getParent().setBackground(titleContainer.getBackground());

		// content
		this.contentLabel = new Label(panel, SWT.WRAP);
		this.contentLabel.setBackground(panel.getBackground());
		this.contentLabel.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.build());
		this.contentLabel.setFont(FontUtils.getFontForDisplay(
				FontKind.DISMISSIBLE_DIALOG_MAIN_FONT,
				Display.getDefault()
		));
		this.contentLabel.addListener(SWT.MouseUp, (e) -> this.getParentShell().forceFocus());

		// On Linux with the light theme, the labels take the system list foreground explicitly.
		if (Platform.isLinux() && !ThemeSettings.INSTANCE.isDarkTheme()) {
			titleLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			contentLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		}
	}

	@Override
	protected void buildActions(Composite parent) {
		ActionPanel panel = new ActionPanel(parent, SWT.NONE);
		panel.setBackground(primaryBackground());
		panel.setLayout(
				GridLayoutBuilder.create().numColumns(2)
						.margins(0, 0)
						.extendedMargins(15, 15, 11, 10)
						.build());
		panel.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.build());
		panel.addListener(SWT.MouseUp, (e) -> this.getParentShell().forceFocus());
		panel.addPaintListener((e) -> WidgetUtils.drawSides(
				e.gc,
				panel,
				borderColor,
				true,
				false,
				false,
				false
		));

		// The link's text and its MouseUp handler are set per entry in showNotificationAt; here it
		// only gets styling.
		this.actionLink = new Label(panel, SWT.NONE);
		this.actionLink.setFont(FontUtils.getFontForDisplay(
				FontKind.DISMISSIBLE_DIALOG_MAIN_FONT,
				Display.getDefault()
		));
		this.actionLink.setBackground(panel.getBackground());
		this.actionLink.setForeground(Theme.getColor("links", ColorFactory.getColor(68, 128, 234)));
		this.actionLink.setLayoutData(GridDataBuilder.create()
				.grab(true, false)
				.build());
		this.actionLink.addListener(
				SWT.MouseEnter, (e) -> this.actionLink.setCursor(handCursor)
		);

		Label dismissBtn = new Label(panel, SWT.NONE);
		dismissBtn.setText("Dismiss");
		// Dismisses only the entry on display, not the whole queue.
		dismissBtn.addListener(SWT.MouseUp, (e) -> {
			this.getParentShell().forceFocus();
			dismissCurrent();
		});
		dismissBtn.setFont(FontUtils.getFontForDisplay(
				FontKind.DISMISSIBLE_DIALOG_MAIN_FONT,
				Display.getDefault()
		));
		dismissBtn.setBackground(panel.getBackground());
		dismissBtn.setForeground(Theme.getColor("links", ColorFactory.getColor(68, 128, 234)));
		dismissBtn.setLayoutData(GridDataBuilder.create()
				.grab(false, false)
				.build());
		dismissBtn.addListener(
				SWT.MouseEnter, (e) -> dismissBtn.setCursor(handCursor)
		);
	}

	// Walks the insertion order up to the key at the given index
	private UUID findNotificationKey(int index) {
		var iterator = this.notifications.keySet().iterator();
		// Placeholder that the first next() call overwrites. The loop calls next() index + 1
		// times, so index 2 returns the third key. The index must be below the map size, or next()
		// throws NoSuchElementException.
		UUID key = UUID.randomUUID();
		for (; index >= 0; index--)
			key = iterator.next();
		return key;
	}

	private void dismissCurrent() {
		int count = notifications.size();
		// With zero or one entry, the window closes, and close in turn runs closeAction.
		if (count < 2) {
			notifications.remove(findNotificationKey(0));
			this.close();
		} else {
			notifications.remove(findNotificationKey(this.currentIndex));
			// Removing the last entry steps the index back: with 3 entries at index 2, the size
			// becomes 2 and the index becomes 1. Otherwise the same index now shows the entry that
			// followed the removed one.
			if (this.currentIndex > notifications.size() - 1) this.currentIndex--;
			showNotificationAt(this.currentIndex);
			// onEmpty runs only on this branch, where entries remain.
			this.onEmpty.run();
		}
	}

	private void buildSwitcher(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setBackground(parent.getBackground());
		// Three columns: previous arrow, counter label, next arrow.
		container.setLayout(
				GridLayoutBuilder.create().numColumns(3)
						.margins(0, 0)
						.spacing(4, 0)
						.build());
		container.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, true)
				.build());
		container.addListener(SWT.MouseUp, (e) -> this.getParentShell().forceFocus());

		ToolBar tb1 = (ToolBar) WidgetFactory.INSTANCE.createToolBar(container);
		tb1.setBackground(parent.getBackground());
		tb1.setLayoutData(GridDataBuilder.create()
				.grab(false, true)
				.build());
		tb1.addListener(SWT.MouseEnter, (e) -> tb1.setCursor(handCursor));
		ToolItem tt1 = new ToolItem(tb1, SWT.PUSH);
		tt1.setImage(
				ImageLoader.load(ThemeSettings.INSTANCE.getIconPath() + "Arrow_left.png"));
		tt1.setToolTipText("Previous");
		tt1.addListener(SWT.Selection, (e) -> {
			this.getParentShell().forceFocus();
			showPrevious();
		});

		this.counterLabel = new Label(container, SWT.NONE);
		this.counterLabel.setBackground(parent.getBackground());
		if (Platform.isLinux() && !ThemeSettings.INSTANCE.isDarkTheme())
			this.counterLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		this.counterLabel.setLayoutData(GridDataBuilder.create()
				.build());
		this.counterLabel.setFont(FontUtils.getFontForDisplay(
				FontKind.DISMISSIBLE_DIALOG_SWITCHER_FONT,
				Display.getDefault()
		));
		// Initial text only; showNotificationAt rewrites the counter on every change.
		this.counterLabel.setText(counterText());
		this.counterLabel.addListener(SWT.MouseUp, (e) -> this.getParentShell().forceFocus());

		ToolBar tb2 = (ToolBar) WidgetFactory.INSTANCE.createToolBar(container);
		tb2.setBackground(parent.getBackground());
		tb2.setLayoutData(GridDataBuilder.create()
				.grab(false, true)
				.build());
		tb2.addListener(SWT.MouseEnter, (e) -> tb2.setCursor(handCursor));
		ToolItem tt2 = new ToolItem(tb2, SWT.PUSH);
		tt2.setImage(
				ImageLoader.load(ThemeSettings.INSTANCE.getIconPath() + "Arrow_right.png"));
		tt2.setToolTipText("Next");
		tt2.addListener(SWT.Selection, (e) -> {
			this.getParentShell().forceFocus();
			showNext();
		});
	}

	void addNotification(NotificationEntry item, UUID key) {
		notifications.put(key, item);
		// Jumps to the last entry in map order, which is the new one unless the key was already
		// present.
		showNotificationAt(notifications.size() - 1);
	}

	private void showPrevious() {
		// Wraps around: from index 0 with 3 entries, it moves to index 2.
		showNotificationAt(
				this.currentIndex != 0 ? this.currentIndex - 1 : notifications.size() - 1);
	}

	private void showNext() {
		// Wraps from the last index back to 0.
		showNotificationAt(
				this.currentIndex != notifications.size() - 1 ? this.currentIndex + 1 : 0);
	}

	private void showNotificationAt(final int i) {
		// The entry is looked up before currentIndex changes, so an out-of-range index throws
		// before any state is touched.
		NotificationEntry newItem = notifications.get(findNotificationKey(i));
		this.currentIndex = i;
		final int count = notifications.size();

		// footer stays null until buildFooter has run.
		if (footer != null) {
			if (this.counterLabel != null)
				this.counterLabel.setText(this.counterText());
			// The footer appears only with two or more entries. exclude stops the hidden footer
			// from keeping its grid space.
			footer.setVisible(count > 1);
			((GridData) footer.getLayoutData()).exclude = !footer.isVisible();
		}

		iconLabel.setImage(newItem.getType().getIcon());
		titleLabel.setText(newItem.getTitle());
		contentLabel.setText(newItem.getMessage());
		// This is the reverse of the footer: the title-row close item shows only for a single
		// entry, when "Dismiss all" is hidden.
		dismissItem.getParent().setVisible(count < 2);
		((GridData) dismissItem.getParent().getLayoutData()).exclude = !dismissItem.getParent().isVisible();

		titleLabel.getParent().layout();
		contentLabel.getParent().layout();

		if (newItem.getActionText() != null) {
			this.actionLink.setText(newItem.getActionText());
			// One MouseUp listener is removed before the new one is added, so this entry's action
			// replaces the previous entry's handler.
			if (this.actionLink.getListeners(SWT.MouseUp).length > 0)
				this.actionLink.removeListener(SWT.MouseUp, this.actionLink.getListeners(SWT.MouseUp)[0]);
			this.actionLink.addListener(SWT.MouseUp, (e) -> {
				this.getParentShell().forceFocus();
				newItem.getAction().run();
				// The entry is dismissed after its action runs, and only if the entry asks for it.
				if (newItem.isDismissOnAction()) dismissCurrent();
			});
			this.actionLink.setVisible(true);
			this.actionLink.getParent().layout();
		} else this.actionLink.setVisible(false);

		// Height follows footer visibility: at scale 1, two entries give 356x210 and one entry
		// gives 356x176.
		this.contentSize = footer.isVisible() ? expandedSize : collapsedSize;
		getShell().setSize(contentSize);
		getShell().layout(true, true);

		// Must come after the resize, because positionWindow places the shell from the new
		// contentSize.
		this.positionWindow();
	}

	private String counterText() {
		// One-based for display: currentIndex 0 with 3 entries reads "Notification 1 of 3".
		return "Notification " + (currentIndex + 1) + " of "
				+ notifications.size();
	}

	@Override
	public int open() {
		int result = Window.CANCEL;
		// An empty queue leaves the window unopened and returns CANCEL.
		if (notifications.size() > 0) {
			result = super.open();
			// Only an OK result from opening leads to the newest entry being displayed.
			if (result == Window.OK)
				showNotificationAt(notifications.size() - 1);
		}
		// Focus goes back to the parent shell whether or not the window opened.
		getParentShell().forceFocus();
		return result;
	}

	@Override
	public boolean close() {
		// closeAction runs first; DialogBase.close then releases the cursor and the shell.
		if (closeAction != null)
			closeAction.run();
		return super.close();
	}
}
