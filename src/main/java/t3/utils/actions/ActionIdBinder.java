package t3.utils.actions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.keymap.KeyStrokeUtils;
import t3.utils.keys.KeyBindings;

/**
 * Binds menu and tool items to a command: a menu item gets the command's accelerator, shown after
 * a tab in its label; a tool item shows the shortcut in its tooltip. Also names the fixed keys of
 * the open, check, reset and default actions.
 */
public final class ActionIdBinder {

    // the items bound so far, each with the binding that a saved keymap does again
    private static final Map<Item, Consumer<Item>> BINDINGS = new WeakHashMap<>();
    // the menu items whose keys run through key bindings: no menu clears them as it closes
    private static final Set<Item> ARMED = Collections.newSetFromMap(new WeakHashMap<>());

    private ActionIdBinder() {
    }

    public static void bind(Item item, CommandId command) {
        // Items of features that the edition lacks are never created.
        if (item == null) {
            return;
        }
        String text = item instanceof ToolItem toolItem && toolItem.getToolTipText() != null
                ? toolItem.getToolTipText() : item.getText();
        bind(item, text, command);
    }

    /** Binds the item and gives it the label (a menu item) or tooltip (a tool item) text. */
    public static void bind(Item item, String text, CommandId command) {
        int shortcut = command.getShortcut();
        int tab = text.indexOf('\t');
        String label = tab >= 0 ? text.substring(0, tab) : text;
        String suffix = shortcut == 0 ? "" : LegacyActionTools.convertAccelerator(shortcut);
        if (item instanceof MenuItem menuItem) {
            BINDINGS.put(menuItem, i -> bind(i, i.getText(), command));
            menuItem.setAccelerator(shortcut);
            // a label that showed a shortcut keeps its tab, so that a removed shortcut is no longer shown
            menuItem.setText(suffix.isEmpty() && tab < 0 ? label : label + '\t' + suffix);
        } else if (item instanceof ToolItem toolItem) {
            BINDINGS.put(toolItem, i -> bind(i, text, command));
            toolItem.setToolTipText(suffix.isEmpty() ? label : label + " (" + suffix + ")");
        }
    }

    /**
     * Gives every item still shown the shortcut that the keymap now holds for its command; a menu
     * item whose key its closed menu cleared gets it as the menu opens again.
     */
    public static void rebindItems() {
        new HashMap<>(BINDINGS).forEach((item, binding) -> {
            if (!item.isDisposed() && (!(item instanceof MenuItem menuItem) || menuItem.getAccelerator() != 0 || ARMED.contains(item))) {
                binding.accept(item);
            }
        });
    }

    /** Shows the shortcut, and has the bindings select the item when its key is pressed. */
    public static void bind(Item item, CommandId command, KeyBindings bindings) {
        bind(item, command);
        ARMED.add(item);
        bindings.onCommand(command).when(() -> !item.isDisposed() && isEnabled(item)).perform(() -> {
            if (item instanceof MenuItem menuItem && (menuItem.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
                menuItem.setSelection(!menuItem.getSelection());
            }
            item.notifyListeners(SWT.Selection, new Event());
        });
    }

    private static boolean isEnabled(Item item) {
        return item instanceof MenuItem m ? m.isEnabled() : !(item instanceof ToolItem t) || t.isEnabled();
    }

    /** Gives the tool item the text followed by the command's shortcut, then the hint. */
    public static void bindToolItemWithHint(ToolItem item, String text, CommandId command, String hint) {
        bind(item, text, command);
        item.setToolTipText(item.getToolTipText() + hint);
        BINDINGS.put(item, i -> bindToolItemWithHint((ToolItem) i, text, command, hint));
    }

    /** Gives the tool item the tooltip and suffix, followed by the command's shortcut. */
    public static void bindWithToolTip(ToolItem item, String toolTip, CommandId command, String suffix) {
        bind(item, toolTip + suffix, command);
    }

    /** The command that refreshes the current view. */
    public static CommandId refreshAction() {
        return CommandId.MAIN_MENU_VIEW_REFRESH_VIEW;
    }

    /** The accelerator that runs the query of a collection tab. */
    public static int getRunShortcut() {
        return CommandId.COLLECTION_RUN_QUERY.getShortcut();
    }

    /** Whether the key code is the given key, letters compared in upper case. */
    public static boolean matches(int key, int keyCode) {
        return KeyStrokeUtils.of(key).toAccelerator() == KeyStrokeUtils.of(keyCode).toAccelerator();
    }

    /** Whether the modifier mask holds the modifier. */
    public static boolean matchesModifier(int modifier, int stateMask) {
        return (stateMask & modifier) != 0;
    }

    /** The key that opens the selected item. */
    public static int openId() {
        return SWT.CR;
    }

    /** The key that checks the selected rows. */
    public static int checkShortcut() {
        return SWT.INSERT;
    }

    /** The key that resets a field to its default. */
    public static int defaultId() {
        return SWT.ESC;
    }

    /** The keys that run the default action of the selection: Enter and the keypad's Enter. */
    public static int[] getDefaultActionKeys() {
        return new int[] {SWT.CR, SWT.KEYPAD_CR};
    }
}
