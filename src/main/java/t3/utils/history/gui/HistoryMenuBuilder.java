/*
 * Builds the right-click menu for a history or bookmark table. Every item forwards to the sub tab,
 * except Edit, which calls the bookmark tab's editBookmark, and Save as, which calls the history
 * panel's fireAction. createContextMenu creates a popup menu, ties it to the table and leaves
 * filling it to a KerberosLinkListener. That listener gets this builder, so it can use
 * addMenuItems or addLiteMenuItems. Which items appear depends on the parent tab and on the sub
 * tab's concrete type.
 */
package t3.utils.history.gui;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;

import eldanex.gui.ContextMenuHelper;
import t3.eldanex.gui.bookmark.OpenTarget;
import app.utils.QueryType;
import app.utils.gui.EnableItem;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyBindings;
import t3.utils.queries.saved.dialogs.SaveTrigger;

public class HistoryMenuBuilder {
    
    private final HistorySubTab subTab;
    /**
     * Parent tab; it sets the query type and decides whether the set-default item appears.
     */
    final SavedQueriesTab tab;
    private final Table table;

    private final QueryType queryType;

    /**
     * All three arguments are required; a null one throws NullPointerException with the given
     * message.
     */
    HistoryMenuBuilder(SavedQueriesTab tab, HistorySubTab subTab, Table table) {
        this.subTab = Objects.requireNonNull(subTab, "Missing sub tab");
        this.tab = Objects.requireNonNull(tab, "Missing parent tab");
        this.table = Objects.requireNonNull(table, "Missing table");
        this.queryType = SavedQueriesTab.getQueryType(tab);
    }

    /**
     * Returns null when there are no entries. Otherwise it makes a popup menu, disposes it along
     * with the table, sets it as the table's menu, leaves the filling to KerberosLinkListener on
     * menu events, and shows it at once.
     */
    public Menu createContextMenu(List<OpenTarget> entries) {

        if (entries == null || entries.isEmpty()) {
            return null;
        }

        Menu menu = new Menu(table.getShell(), SWT.POP_UP);
        table.addDisposeListener(l -> menu.dispose());
        table.setMenu(menu);

        menu.addMenuListener(new KerberosLinkListener(this, entries, menu));

        menu.setVisible(true);

        return menu;
    }

    /**
     * Full menu, in this order: select, set default (collection tab only), save as (history panel
     * only), edit (bookmark tab only), remove, then a separator and clear all. A null parent adds
     * nothing.
     */
    final void addMenuItems(Menu parent, SavedQueriesTab tab) {

        if (parent == null) {
            return;
        }

        addSelectItem(parent);

        addSetDefaultItem(parent, tab);

        addSaveAsItem(parent);

        addEditItem(parent);

        addRemoveItem(parent);

        addClearAllItem(parent);
    }

    /**
     * Short variant with only remove and clear all, again doing nothing for a null parent.
     */
    final void addLiteMenuItems(Menu parent) {

        if (parent == null) {
            return;
        }

        addRemoveItem(parent);

        addClearAllItem(parent);
    }

    private void addSelectItem(Menu parent) {
        // Enter is set as the accelerator; the item calls the sub tab's applyPrimary.
        EnableItem apply = EnableItem.createMenuEntry("Select Item", parent, event -> subTab.applyPrimary());
        apply.setAccelerator(SWT.CR);
    }

    private void addEditItem(Menu parent) {

        if (!(subTab instanceof BookmarkTab)) {
            return;
        }

        BookmarkTab bookmarkTab = (BookmarkTab) subTab;

        EnableItem edit = EnableItem.createMenuEntry(String.format("Edit %s", queryType.getDisplayName()), parent, event -> bookmarkTab.editBookmark());
        KeyBindings.bind(edit, CommandId.HISTORY_BOOKMARK_MANAGER_EDIT_BOOKMARK);
    }

    private void addSetDefaultItem(Menu parent, SavedQueriesTab tab) {

        // Only the collection tab gets this item, and it calls applySecondary, which in
        // HistoryPanel hands the entry to onApplyAndRun.
        if (!SavedQueriesTab.COLLECTION_TAB.equals(tab)) {
            return;
        }

        String display = String.format("Set default %s", queryType);

        MenuItem disclaim = (MenuItem) EnableItem.createMenuEntry(display, parent, (Listener) event -> subTab.applySecondary());
        disclaim.setImage(IconFactory.getImage(IconName.SetDefault));
    }

    private void addRemoveItem(Menu parent) {
        EnableItem remove = EnableItem.createMenuEntry("Remove selected", parent, (Listener) event -> subTab.removeSelected());
        KeyBindings.bind(remove, CommandId.GENERAL_REMOVE_ITEM);
        remove.setImage(IconFactory.getImage(IconName.Delete));
    }

    private void addSaveAsItem(Menu parent) {

        if (!(subTab instanceof HistoryPanel)) {
            return;
        }

        final HistoryPanel panel = (HistoryPanel) subTab;

        // Uses the QueryType's string form, unlike the edit label, which uses getDisplayName.
        String display = String.format("Save as %s", queryType);

        // Passes the menu trigger so onSave can tell this path apart from the toolbar's save
        // button.
        MenuItem disclaim = (MenuItem) EnableItem.createMenuEntry(display, parent, (Listener) event -> panel.fireAction(SaveTrigger.QUERY_HISTORY_SAVE_MENU));
        disclaim.setImage(IconFactory.getImage(IconName.Save));
    }

    private void addClearAllItem(Menu parent) {

        // The separator sets clear all apart from the items added before it.
        ContextMenuHelper.addSeparator(parent);

        EnableItem clearAll = EnableItem.createMenuEntry("Clear all", parent, event -> subTab.clearAll());
        KeyBindings.bind(clearAll, CommandId.HISTORY_BOOKMARK_MANAGER_CLEAR_ALL_ENTRIES);
        clearAll.setImage(IconFactory.getImage(IconName.BroomMultiple));
    }
}
