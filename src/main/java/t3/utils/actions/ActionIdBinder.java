package t3.utils.actions;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Binds menu and tool items to a command: a menu item gets the command's accelerator, shown after
 * a tab in its label; a tool item shows the shortcut in its tooltip.
 */
public final class ActionIdBinder {

    private ActionIdBinder() {
    }

    public static void bind(Item item, CommandId command) {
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
            menuItem.setAccelerator(shortcut);
            menuItem.setText(suffix.isEmpty() ? label : label + '\t' + suffix);
        } else if (item instanceof ToolItem toolItem) {
            toolItem.setToolTipText(suffix.isEmpty() ? label : label + " (" + suffix + ")");
        }
    }

    /** The command that refreshes the current view. */
    public static CommandId refreshAction() {
        return CommandId.MAIN_MENU_VIEW_REFRESH_VIEW;
    }
}
