/*
 * Keeps the View menu in step with the active tab each time it opens. Items are first enabled in
 * bulk, then the view modes, refresh and step actions are set from the active document view
 * provider's selection state, and the toolbar item's label follows the toolbar's visibility. When
 * the menu closes, accelerators are cleared except for a fixed list of items. The state is read
 * fresh on every show, so nothing is cached between openings.
 */
package eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.docsview.DocsViewBase;
import app.utils.docsview.DocumentActionState;
import app.utils.gui.ToggleButton;

class ViewMenuShowListener extends MenuAdapter {
	final Menu menu;
	final ToggleButton globalToolbarItem;
    final MenuItem refreshItem;
    final MenuItem stepIntoColumnItem;
    final MenuItem stepIntoCellItem;
    final MenuItem stepOutItem;
    final MainMenuBuilder builder;


	ViewMenuShowListener(MainMenuBuilder builder,
			final Menu menu,
			final ToggleButton globalToolbarItem,
			final MenuItem refreshItem,
			final MenuItem stepIntoColumnItem,
			final MenuItem stepIntoCellItem,
			final MenuItem stepOutItem) {
		this.builder = builder;
		this.menu = menu;
		this.globalToolbarItem = globalToolbarItem;
        this.refreshItem = refreshItem;
        this.stepIntoColumnItem = stepIntoColumnItem;
        this.stepIntoCellItem = stepIntoCellItem;
        this.stepOutItem = stepOutItem;
	}

	@Override
	public void menuShown(MenuEvent event) {
        // This exception list also holds the two split items, which the list passed in menuHidden
        // leaves out.
        MainMenuBuilder.setItemsEnabledExcept(menu, true, new MenuItem[] {
        		builder.refreshViewItem,
        		builder.treeViewItem, builder.tableViewItem, builder.jsonViewItem,
        		builder.nextTabItem, builder.previousTabItem, builder.closeTabItem,
        		builder.closeTabNoPromptItem, builder.splitHorizontalItem,
        		builder.splitVerticalItem, builder.historyManagerItem, globalToolbarItem });

        DocsViewBase provider = builder.appWindow.findActiveTabProvider(
				builder.host);
        
        DocumentActionState providerState = null;
        boolean docHasNotBeenSavedYet = false;
        // Without a provider, the view-mode items are disabled and unchecked, and the state stays
        // null, which disables refresh and every step item below.
        if (provider != null) {
        	providerState = provider.currentSelectionState();
        	// The flag holds whatever hasDocumentId reports; refresh is enabled only when this is
        	// true and the state also allows refreshing.
        	docHasNotBeenSavedYet = provider.hasDocumentId();

        	builder.setViewModesEnabled(true);
			builder.treeViewItem.setSelection(provider.isTreeViewActive());
			builder.tableViewItem.setSelection(provider.isTableViewActive());
			builder.jsonViewItem.setSelection(provider.isJsonViewActive());
        } else {
        	builder.setViewModesEnabled(false);
			builder.treeViewItem.setSelection(false);
			builder.tableViewItem.setSelection(false);
			builder.jsonViewItem.setSelection(false);
        }
        
        // Each item is bound to its command id before its enabled state is set, and this is
        // repeated on every show.
        ActionIdBinder.bind(refreshItem, CommandId.MAIN_MENU_VIEW_REFRESH_DOCUMENT);
        if (providerState != null) {
        	refreshItem.setEnabled(providerState.canRefresh() && docHasNotBeenSavedYet);
        } else {
        	refreshItem.setEnabled(false);
        }

        ActionIdBinder.bind(stepIntoColumnItem,
				CommandId.MAIN_MENU_VIEW_STEP_INTO_COLUMN);
		ActionIdBinder.bind(stepIntoCellItem,
				CommandId.MAIN_MENU_VIEW_STEP_INTO_CELL);
		ActionIdBinder.bind(stepOutItem,
				CommandId.MAIN_MENU_VIEW_STEP_OUT);
        // Each step item follows its own check on the selection state; for example, stepOut is
        // enabled only when canStepOut returns true.
        if (providerState != null) {
        	stepIntoColumnItem.setEnabled(providerState.canStepIntoColumn());
        } else {
        	stepIntoColumnItem.setEnabled(false);
        }
        if (providerState != null) {
        	stepIntoCellItem.setEnabled(providerState.canStepIntoCell());
        } else {
        	stepIntoCellItem.setEnabled(false);
        }
        if (providerState != null) {
        	stepOutItem.setEnabled(providerState.canStepOut());
        } else {
        	stepOutItem.setEnabled(false);
        }

        globalToolbarItem.setText(GlobalToolbar.isToolbarVisible()
				? "Hide Global Toolbar" : "Show Global Toolbar");

	}

	/**
	 * Passes the menu and the listed items to clearAcceleratorsExcept each time the menu closes.
	 */
	@Override
	public void menuHidden(MenuEvent event) {
		MainMenuBuilder.clearAcceleratorsExcept(menu, new MenuItem[] {
        		builder.refreshViewItem,
        		builder.treeViewItem, builder.tableViewItem, builder.jsonViewItem,
        		builder.nextTabItem, builder.previousTabItem, builder.closeTabItem,
        		builder.closeTabNoPromptItem, builder.historyManagerItem, globalToolbarItem });

	}
}
