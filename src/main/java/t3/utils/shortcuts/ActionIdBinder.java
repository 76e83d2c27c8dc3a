package t3.utils.shortcuts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.actions.CommandId;
import t3.utils.keys.KeyBindings;

/**
 * Shows the shortcuts of commands on menu and tool items, and binds the shortcut of an item's
 * command to selecting the item.
 */
public final class ActionIdBinder {

    private ActionIdBinder() {
    }

    public static void bind(Item item, CommandId command) {
        t3.utils.actions.ActionIdBinder.bind(item, command);
    }

    /** Shows the shortcut, and has the bindings select the item when its key is pressed. */
    public static void bind(Item item, CommandId command, KeyBindings bindings) {
        bind(item, command);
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

    /** Gives the tool item the tooltip text followed by the command's shortcut. */
    public static void bind(ToolItem item, String text, CommandId command) {
        t3.utils.actions.ActionIdBinder.bind(item, text, command);
    }

    public static void bindToolItem(ToolItem item, String text, CommandId command) {
        bind(item, text, command);
    }

    /** Like {@link #bindToolItem}, with the hint added after the shortcut. */
    public static void bindToolItemWithHint(ToolItem item, String text, CommandId command, String hint) {
        bind(item, text, command);
        item.setToolTipText(item.getToolTipText() + hint);
    }

    public static void bindToolItemWithShortcut(ToolItem item, String text, CommandId command, String suffix) {
        bindToolItemWithHint(item, text, command, suffix);
    }

    public static void bindWithSuffix(ToolItem item, String text, CommandId command, String suffix) {
        bindToolItemWithHint(item, text, command, suffix);
    }

    public static void bindMenuItem(MenuItem item, CommandId command) {
        bind(item, command);
    }

    /** The accelerator that runs the query of a collection tab. */
    public static int getRunShortcut() {
        return CommandId.COLLECTION_RUN_QUERY.getShortcut();
    }

    /** Whether the modifier mask holds the modifier. */
    public static boolean matchesModifier(int modifier, int stateMask) {
        return (stateMask & modifier) != 0;
    }
}
