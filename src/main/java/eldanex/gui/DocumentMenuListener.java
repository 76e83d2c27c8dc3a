/*
 * Menu-show handler that first re-enables every document menu item, then narrows each one by the
 * active documents view's selection state and whether that view has a document id. Delete, edit,
 * view, add, remove, rename and edit-value items get labels and command bindings through
 * ActionIdBinder. When the menu hides, its accelerators are cleared through MainMenuBuilder.
 */
package eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import app.utils.docsview.DocumentActionState;
import t3.utils.docsview.DocsViewBase;
import t3.utils.widgets.WidgetUtils;

/**
 * Enables or disables the document menu items before showing.
 */
class DocumentMenuListener extends MenuAdapter {
    final MainMenuBuilder window;
    final Menu documentMenu;

    final MenuItem deleteItem;
    final MenuItem removeItem;
    final MenuItem editItem;
    final MenuItem viewItem;
    final MenuItem addItem;
    final MenuItem renameItem;
    final MenuItem editValueItem;

    DocumentMenuListener(MainMenuBuilder window, Menu documentMenu, MenuItem deleteItem, MenuItem removeItem, MenuItem editItem, MenuItem viewItem, 
	MenuItem addItem, MenuItem renameItem, MenuItem editValueItem) {
        this.window = window;
        this.documentMenu = documentMenu;
        this.deleteItem = deleteItem;
        this.removeItem = removeItem;
        this.editItem = editItem;
        this.viewItem = viewItem;
        this.addItem = addItem;
        this.renameItem = renameItem;
        this.editValueItem = editValueItem;
    }

    @Override
    public void menuShown(MenuEvent e) {
    	
        // Starting from all items enabled keeps items this method never touches usable; the empty
        // array names no exceptions.
        MainMenuBuilder.setItemsEnabledExcept(documentMenu, true, new MenuItem [0]);

        DocsViewBase view = window.appWindow.findActiveTabProvider(window.host);
        // With no active view, a fresh DocumentActionState(true) is used and hasId stays false, so
        // every item gated on hasId ends up disabled.
        DocumentActionState state = new DocumentActionState(true);
        boolean hasId = false;
        if (view != null) {
            state = view.currentSelectionState();
            hasId = view.hasDocumentId();
        }

        // Single-document and multi-selection delete share one item whose label and bound command
        // switch; both need a document id. In the multi-selection branch removeItem keeps whatever
        // binding it had before.
        if (state.canDeleteDocument()) {
            deleteItem.setText("De&lete Document");
        	ActionIdBinder.bind(deleteItem, CommandId.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT);
            deleteItem.setEnabled(hasId);
        	ActionIdBinder.bind(removeItem, CommandId.MAIN_MENU_DOCUMENT_REMOVE_FIELD);
        }
        else if (state.canDeleteSelection()) {
            deleteItem.setText("Delete Se&lected Items");
        	ActionIdBinder.bind(deleteItem, CommandId.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS);
            deleteItem.setEnabled(hasId);
        }
        else {
        	// Neither delete applies: the item is bound to the single-document command but
        	// disabled.
        	ActionIdBinder.bind(deleteItem, CommandId.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT);
            deleteItem.setEnabled(false);
        	ActionIdBinder.bind(removeItem, CommandId.MAIN_MENU_DOCUMENT_REMOVE_FIELD);
        }

        editItem.setEnabled(state.canEditDocument() && hasId);
    	ActionIdBinder.bind(editItem, CommandId.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT);

        viewItem.setEnabled(state.canViewDocument());
    	ActionIdBinder.bind(viewItem, CommandId.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);

        // the label depends on the selection state
    	WidgetUtils.setItemEnabled(addItem, hasId);
    	ActionIdBinder.bind(addItem, CommandId.MAIN_MENU_DOCUMENT_ADD_FIELD);

        // Branch order sets precedence, so a state allowing both fields and elements shows the
        // field label; when none apply the item is disabled regardless of hasId and keeps its
        // previous label.
        if (state.canAddField()) {
            WidgetUtils.setItemText(addItem, "&Add Field/Value...");
        }
        else if (state.canAddElement()) {
            WidgetUtils.setItemText(addItem, "&Add Element...");
        }
        else if (state.canAddColumn()) {
            WidgetUtils.setItemText(addItem, "&Add Field (Column)...");
        }
        else {
            WidgetUtils.setItemEnabled(addItem, false);
        }
        
        // If neither a field nor an element can be removed, the item is disabled and its label is
        // left as it was.
        if (state.canRemoveField()) {
        	WidgetUtils.setItemEnabled(removeItem, hasId);
            WidgetUtils.setItemText(removeItem, "Re&move Field");
        }
        else if (state.canRemoveElement()) {
        	WidgetUtils.setItemEnabled(removeItem, hasId);
            WidgetUtils.setItemText(removeItem, "Re&move Element");
        }
        else {
        	WidgetUtils.setItemEnabled(removeItem, false);
        }

        WidgetUtils.setItemEnabled(renameItem, state.canRenameField() && hasId);
    	ActionIdBinder.bind(renameItem, CommandId.MAIN_MENU_DOCUMENT_RENAME_FIELD);

    	// Binding happens before the branch, so the item keeps its command even when disabled.
    	ActionIdBinder.bind(editValueItem, CommandId.MAIN_MENU_DOCUMENT_EDIT_VALUE);
        if (state.canEditValue()) {
        	WidgetUtils.setItemEnabled(editValueItem, hasId);
            WidgetUtils.setItemText(editValueItem, "&Edit Value / Type...");
        }
        else if (state.canAddValue()) {
        	WidgetUtils.setItemEnabled(editValueItem, hasId);
            WidgetUtils.setItemText(editValueItem, "Add N&ew Value...");
        }
        else {
        	WidgetUtils.setItemEnabled(editValueItem, false);
        }
    }

	/**
	 * Overrides MenuAdapter.menuHidden although it lacks the annotation; menuShown binds commands
	 * again on every opening.
	 */
	public void menuHidden(MenuEvent e) {
		MainMenuBuilder.clearAcceleratorsExcept(documentMenu);
	}
}
