/*
 * Menu-show handler for the index menu: it reads the connection tree view's menu state and
 * enables, relabels and binds the index items from it. Every item needs a ready shell and an
 * active session, and the plural flag switches labels between Index and Indexes. On hide, the drop
 * item's accelerator is reset.
 */
package eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import app.utils.gui.ToggleButton;
import t3.utils.widgets.WidgetUtils;

class IndexMenuShownListener extends MenuAdapter {

    final MainMenuBuilder window;
    final ToggleButton dropIndexItemEnabler;
    final ToggleButton hideIndexEnabler;

    final ToggleButton copyIndexItem;
    final ToggleButton dropIndexItem;
    final ToggleButton hideIndexItem;
    final ToggleButton unhideIndexItem;

    IndexMenuShownListener(MainMenuBuilder window, ToggleButton dropIndexItemEnabler, ToggleButton hideIndexEnabler,
    		ToggleButton copyIndexItem,
    		ToggleButton dropIndexItem,
    		ToggleButton hideIndexItem,
    		ToggleButton unhideIndexItem) {
        this.window = window;
        this.dropIndexItemEnabler = dropIndexItemEnabler;
        this.hideIndexEnabler = hideIndexEnabler;
        this.copyIndexItem = copyIndexItem;
        this.dropIndexItem = dropIndexItem;
        this.hideIndexItem = hideIndexItem;
        this.unhideIndexItem = unhideIndexItem;
    }

    @Override
    public void menuShown(MenuEvent e) {
        ConnectionTreeView view = window.appWindow.getViewTree();
        NodeState state = view.getDocumentMenuState();

        // Common gate: if the shell is not ready or no session is active, every item and enabler
        // below is disabled.
        boolean enabled = window.isShellReady() && view.isSessionActive();
        // The two enabler toggles follow the edit and view rights, not the drop or hide rights
        // used by the items.
        dropIndexItemEnabler.setEnabled(enabled && state.canEdit);
        hideIndexEnabler.setEnabled(enabled && state.canView);
        WidgetUtils.setItemText(copyIndexItem, "Cop&y " + (state.plural ? "Indexes" : "Index"));
        WidgetUtils.setItemEnabled(copyIndexItem, enabled && state.canCopy);
        
        dropIndexItem.setText("Drop " + (state.plural ? "Indexes" : "Index"));
        dropIndexItem.setEnabled(enabled && state.canDrop);
    	ActionIdBinder.bind(dropIndexItem, CommandId.MAIN_MENU_INDEX_DROP);
    	
        hideIndexItem.setText("Hide Index");
        // For a single index exactly one of Hide and Unhide can be enabled, chosen by visible; a
        // plural selection disables both.
        hideIndexItem.setEnabled(enabled && !state.plural && state.canEdit && state.visible);
        unhideIndexItem.setText("Unhide Index");
        unhideIndexItem.setEnabled(enabled && !state.plural && state.canEdit && !state.visible);
    }

	public void menuHidden(MenuEvent e) {
		// Zero clears the drop item's accelerator; menuShown binds it again each time the menu
		// opens.
		dropIndexItem.setAccelerator(0);
	}
}
