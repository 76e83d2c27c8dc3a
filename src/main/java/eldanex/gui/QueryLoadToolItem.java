/*
 * Adds a load button to a toolbar whose form depends on whether the edition has saved queries and
 * history. With the feature, it is a dropdown item labelled "Load <queryText>" that is bound to
 * the saved query manager command and has a popup menu filled by a menu listener. Without it, it
 * is a push item that opens a file. The selection listener receives both open callbacks, and
 * addLoadFileItem gives a menu a file entry when an open action exists.
 */
package eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.bookmark.BookmarkManager;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import app.utils.gui.ToggleButton;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.ToolBarUtils;

public class QueryLoadToolItem {
    
    /**
     * Read once per instance at construction; createDropdownMenu checks the feature again instead
     * of using this field.
     */
    final boolean savedQueriesEnabled = AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY);

    ToolItem toolItem;
    BookmarkManager queryManager;
    Consumer loadCallback;
    Menu dropdownMenu;
    private Runnable openAction;
    
    public QueryLoadToolItem(ToolBar toolBar, BookmarkManager queryManager, Runnable onOpenQuery, Consumer loadCallback) {
        // Passes no open action, so when saved queries are unavailable this constructor creates no
        // tool item at all.
        this(toolBar, queryManager, onOpenQuery, null, loadCallback, "query");
    }

    public QueryLoadToolItem(ToolBar toolBar, BookmarkManager queryManager, Runnable onOpenQuery, Runnable openAction, Consumer loadCallback) {
        this(toolBar, queryManager, onOpenQuery, openAction, loadCallback, "query");
    }

    public QueryLoadToolItem(ToolBar toolBar, BookmarkManager queryManager, Runnable onOpenQuery, Runnable openAction, Consumer loadCallback, String queryText) {
        // With neither the feature nor a file action there is nothing to offer, so toolItem and
        // the other fields stay null and setEnabled does nothing.
        if (!savedQueriesEnabled && openAction == null) return;

        this.toolItem = new ToolItem(toolBar, savedQueriesEnabled ? SWT.DROP_DOWN : SWT.PUSH);
        this.queryManager = queryManager;
        this.openAction = openAction;
        this.loadCallback = loadCallback;
        
        // Must run after toolItem is assigned, because the menu registers a dispose listener on
        // it.
        this.dropdownMenu = createDropdownMenu(toolBar);
        
        toolItem.setText(savedQueriesEnabled ? String.format("Load %s", queryText) : "Load file");
        toolItem.setImage(IconFactory.getImage(savedQueriesEnabled ? IconName.Open : IconName.OpenFile));
        toolItem.addSelectionListener(new DropdownToolItemListener(
                this,
                toolBar,
                onOpenQuery,
                openAction));
        if (savedQueriesEnabled) {
            ActionIdBinder.bind(toolItem, "Open saved query manager", CommandId.MAIN_MENU_QUERY_LOAD_QUERY);
        } else {
            ActionIdBinder.bind(toolItem, "Open file", CommandId.MAIN_MENU_FILE_OPEN_FILE);
        }

        ToolBarUtils.updateLayout(toolBar, 4);
    }

    private Menu createDropdownMenu(ToolBar toolBar) {
        Shell pShell = toolBar.getShell();
        Menu ddMenu = new Menu(pShell, SWT.POP_UP);

        ToolBarUtils.attachMenu(toolBar, ddMenu);
        // Ties the popup's lifetime to the tool item, so disposing the item also disposes the
        // menu.
        toolItem.addDisposeListener(e-> ddMenu.dispose());

        if (AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
            ddMenu.addMenuListener(new LoadQueryMenuListener(this,ddMenu,pShell));
        }

        return ddMenu;
    }

    final void addLoadFileItem(Menu ddMenu) {
        // The file entry is added only when an open action was supplied.
        if (openAction == null) {
            return;
        }

        ToggleButton mi = new ToggleButton(ddMenu, SWT.NONE);
        mi.setText("&Load file");
        mi.setImage(IconFactory.getImage(IconName.OpenFile));
        mi.addListener(SWT.Selection, e-> {
            openAction.run();
        });

        ActionIdBinder.bind(mi, CommandId.MAIN_MENU_FILE_OPEN_FILE);
    }

    public void setEnabled(boolean flag) {
        if (this.toolItem != null) {
            this.toolItem.setEnabled(flag);
        }
    }
}
