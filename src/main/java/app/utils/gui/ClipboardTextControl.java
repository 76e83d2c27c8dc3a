/*
 * Wraps an SWT Text in a popup menu and in keyboard shortcuts for cut, copy, paste and any entries
 * the caller adds. The constructor creates the Text and registers a MenuDetectHandler built with
 * this instance. rebuildMenu builds a fresh popup from showStandardMenu and the entries list.
 * bindShortcuts maps the same commands to key presses, but it reads the entries only at call time,
 * so entries added later get no shortcut. copy, cut and paste each run their optional callback
 * after acting on the Text.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyListenerFactory;
import t3.utils.keys.KeyBindings;

/**
 * Text control with a "usual" menu for Copy/Cut/Paste but optionally
 * with additional menu items.
 */
public class ClipboardTextControl {
	private Runnable onPaste;
	private Runnable onCopy;
	private Runnable onCut;
	private Text textControl;
	/**
	 * ActionEntry objects in insertion order, which is also menu order. A separator is an entry
	 * whose separator flag is set; it has no text or action.
	 */
	private List entries = new ArrayList<>();
	private MenuDetectListener menuDetectListener = null;
	private boolean showStandardMenu = true;
	
	public ClipboardTextControl(Composite parent, int style) {
		super();
		
		this.textControl = new Text(parent, style);
		
		attachMenuDetect();
	}
	
	public Text getTextControl() {
		return textControl;		
	}
	
	public String getText() {
		return textControl.getText();
	}
	
	public void paste() {
		// A null clipboard text means there is nothing to paste, so neither insert nor onPaste
		// runs. The callback fires only after text was really inserted.
		String string = t3.utils.export.ClipboardAccess.getInstance().getText();
		if (null != string) {
			textControl.insert(string);
			if (null != onPaste) {
				onPaste.run();
			}
		}
	}
	
	public void copy() {
		textControl.copy();
		if (null != onCopy) {
			onCopy.run();
		}
	}

	public void cut() {
		textControl.cut();
		if (null != onCut) {
			onCut.run();
		}
	}

	public void setOnPaste(Runnable onPaste) {
		this.onPaste = onPaste;
	}

	public void setOnCopy(Runnable onCopy) {
		this.onCopy = onCopy;
	}

	public void setOnCut(Runnable onCut) {
		this.onCut = onCut;
	}
	
	private ToggleButton createMenuItem(Menu menu, String text, Image image, Runnable listener) {
		ToggleButton item = new ToggleButton(menu, SWT.PUSH);
		item.setText(text);
		item.setImage(image);
		if (null != listener) {
			item.addSelectionListener(new RunnableSelectionListener(this, listener));
		}
		return item;
	}

	private Menu addEditMenuItems(Menu parentMenu) {
		KeyBindings builder = new KeyBindings();

		// The selection is read once, when the menu is built. Cut and Copy are enabled only if at
		// least one character is selected; Paste stays enabled whatever the clipboard holds.
		final boolean anySelection = textControl.getSelectionCount() > 0;

		Runnable doCut = this::cut;
		final ToggleButton cutItem = createMenuItem(parentMenu, "Cut", IconFactory.getImage(IconName.Cut), doCut);
		cutItem.setEnabled(anySelection);
		ActionIdBinder.bind(cutItem, CommandId.CODE_EDITORS_CUT, builder);

		final ToggleButton copyItem = createMenuItem(parentMenu, "Copy", IconFactory.getImage(IconName.Copy), this::copy);
		copyItem.setEnabled(anySelection);
		ActionIdBinder.bind(copyItem, CommandId.CODE_EDITORS_COPY, builder);

		ToggleButton pateItem = createMenuItem(parentMenu, "Paste", IconFactory.getImage(IconName.Paste), this::paste);
		ActionIdBinder.bind(pateItem, CommandId.CODE_EDITORS_PASTE, builder);

		
		return parentMenu;
	}
	
	public ActionEntry addEntry(String text, IconName iconName, CommandId id, Runnable action) {
		var entry = new ActionEntry(this, text, iconName, id, action);
		entries.add(entry);
		return entry;		
	}
	
	public void addSeparator() {
		entries.add(new ActionEntry(this));		
	}

	/**
	 * Each call creates a new popup on the Text's shell and sets it as the Text's menu. The
	 * standard edit items always come before the custom entries.
	 */
	final void rebuildMenu() {
		// create menu on control's shell
		Menu menu = new Menu(textControl.getShell(), SWT.POP_UP);
		
		KeyBindings builder = new KeyBindings();

		if (showStandardMenu) {
			menu = addEditMenuItems(menu);
		}
			
		// The raw list holds only ActionEntry objects, so this cast holds.
		for (ActionEntry entry : (List<ActionEntry>) entries) {
			// Separator?
			if (entry.separator) {
				new MenuItem(menu, SWT.SEPARATOR);
				continue;
			}
			
			addEntryToMenu(menu, entry, builder);
		}
		
		// attach menu to text control
		textControl.setMenu(menu);
	}

	private void addEntryToMenu(Menu menu, ActionEntry entry, KeyBindings builder) {
		ToggleButton item = createMenuItem(menu, entry.text, IconFactory.getImage(entry.icon), entry.action);
		
		// Set shortcut?
		if (null != entry.command) {
			ActionIdBinder.bind(item, entry.command, builder);					
		}
		// Set action enablement?
		if (null != entry.callable) {
			// The callable's result is cast to Boolean and unboxed. A thrown exception, including
			// the one from a null result, is logged, and the item keeps its default enabled state.
			try {
				item.setEnabled((Boolean) entry.callable.call());
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	public void setShowStandardMenu(boolean showStandardMenu) {
		this.showStandardMenu = showStandardMenu;
	}

	public void bindShortcuts() {
		KeyBindings builder = new KeyBindings();

		// Shortcuts for the standard commands are registered only when the standard menu is shown,
		// which keeps keys and menu in step.
		if (showStandardMenu) {
			builder.onCommand(CommandId.CODE_EDITORS_CUT).perform(() -> cut());
			builder.onCommand(CommandId.CODE_EDITORS_COPY).perform(() -> copy());
			builder.onCommand(CommandId.CODE_EDITORS_PASTE).perform(() -> paste());
		}

		for (ActionEntry entry : (List<ActionEntry>) entries) {
			// Separator?
			if (entry.separator) {
				continue;
			}
		
			// The action is checked for null only when the key fires, so an entry without an
			// action still claims its command but does nothing.
			builder.onCommand(entry.command).perform(() -> {
				if (null != entry.action) {
					entry.action.run();
				}
			});
		}
		
		KeyListenerFactory.install(textControl,  builder);
	}
	
	private void attachMenuDetect() {
		textControl.addMenuDetectListener(new MenuDetectHandler(this));
	}
}
