/*
 * Recomputes the Edit menu each time it opens, from the document view and collection editor that
 * the application window finds for the builder's host. The view's selection state decides the
 * labels and enabled flags of the copy, copy value, field and path, copy document and paste items,
 * and each of them is rebound to its command id. While the window is exiting everything but the
 * toggle button is disabled instead. When the menu hides, accelerators are cleared on every item
 * except the toggle button.
 */
package eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.editor.CollectionEditor;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import app.utils.docsview.DocumentActionState;
import t3.utils.docsview.DocsViewBase;
import app.utils.gui.ToggleButton;

class EditMenuListener extends MenuAdapter {

    final Menu menu;
    final ToggleButton toggleButton;
    final MenuItem copyItem;
    final MenuItem copyValueItem;
    final MenuItem copyFieldItem;
    final MenuItem copyPathItem;
    final MenuItem copyDocumentItem;
    final MenuItem pasteDocumentsItem;
    final MainMenuBuilder builder;

    EditMenuListener(MainMenuBuilder builder, Menu menu, ToggleButton toggleButton, MenuItem copyItem, MenuItem copyValueItem, MenuItem copyFieldItem, MenuItem copyPathItem, MenuItem copyDocumentItem, MenuItem pasteDocumentsItem) {
        this.builder = builder;
        this.menu = menu;
        this.toggleButton = toggleButton;
        this.copyItem = copyItem;
        this.copyValueItem = copyValueItem;
        this.copyFieldItem = copyFieldItem;
        this.copyPathItem = copyPathItem;
        this.copyDocumentItem = copyDocumentItem;
        this.pasteDocumentsItem = pasteDocumentsItem;
    }

    @Override
    public void menuShown(MenuEvent event) {
        // While the window is exiting, every item except the toggle button is disabled and none of
        // the per-item logic below runs.
        if (this.builder.appWindow.isExiting()) {
            MainMenuBuilder.setItemsEnabledExcept(this.menu, false, this.toggleButton);
        } else {
            // Starts from all-enabled so each branch below only has to turn items off; items
            // disabled the last time the menu was shown are re-enabled here.
            MainMenuBuilder.setItemsEnabledExcept(this.menu, true);
            boolean canPaste = false;
            DocsViewBase view = this.builder.appWindow.findActiveTabProvider(this.builder.host);
            // Default used when no document view is active; paste then stays off because canPaste
            // remains false.
            DocumentActionState state = new DocumentActionState(true);
            if (view != null) {
                state = view.currentSelectionState();
                canPaste = view.hasDocumentId();
            }

            CollectionEditor editor = this.builder.appWindow.lookupCollectionEditor(this.builder.host);
            // Copy is bound to the copy-value-as-text command and then relabelled: JSON view wins
            // over a single value, which wins over a multi-item selection; with no view, an open
            // collection editor still allows plain Copy.
            ActionIdBinder.bind(this.copyItem, CommandId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
            if (view != null) {
                if (view.isJsonViewActive()) {
                    this.copyItem.setText("&Copy");
                } else if (state.isSingleValue()) {
                    this.copyItem.setText("&Copy Value As Text");
                } else if (state.hasSelectedItems()) {
                    this.copyItem.setText("&Copy Selected Items");
                } else {
                    this.copyItem.setEnabled(false);
                }
            } else if (editor != null) {
                this.copyItem.setText("&Copy");
            } else {
                this.copyItem.setEnabled(false);
            }

            ActionIdBinder.bind(this.copyValueItem, CommandId.MAIN_MENU_EDIT_COPY_VALUE);
            ActionIdBinder.bind(this.copyFieldItem, CommandId.MAIN_MENU_EDIT_COPY_FIELD);
            ActionIdBinder.bind(this.copyPathItem, CommandId.MAIN_MENU_EDIT_COPY_PATH);
            // Copy field, value and path are only usable for a single value in a non-JSON view;
            // every other case disables all three.
            if (view != null) {
                if (view.isJsonViewActive()) {
                    this.copyFieldItem.setText("Copy &Field");
                    this.copyFieldItem.setEnabled(false);
                    this.copyValueItem.setEnabled(false);
                    this.copyPathItem.setEnabled(false);
                } else if (state.isSingleValue()) {
                    this.copyFieldItem.setText("Copy &Field");
                } else {
                    this.copyFieldItem.setEnabled(false);
                    this.copyValueItem.setEnabled(false);
                    this.copyPathItem.setEnabled(false);
                }
            } else {
                this.copyFieldItem.setEnabled(false);
                this.copyValueItem.setEnabled(false);
                this.copyPathItem.setEnabled(false);
            }

            ActionIdBinder.bind(this.copyDocumentItem, CommandId.MAIN_MENU_EDIT_COPY_DOCUMENT);
            // Depends only on the state, so with no view it reflects the default
            // DocumentActionState(true).
            if (state.isSingleDocument()) {
                this.copyDocumentItem.setText("Copy &Document");
            } else if (state.hasSelectedDocuments()) {
                this.copyDocumentItem.setText("Copy Selected &Documents");
            } else {
                this.copyDocumentItem.setEnabled(false);
            }

            ActionIdBinder.bind(this.pasteDocumentsItem, CommandId.MAIN_MENU_EDIT_PASTE_DOCUMENTS);
            // Paste needs both the state to allow it and the view to report a document id.
            if (state.canPasteDocuments()) {
                this.pasteDocumentsItem.setEnabled(canPaste);
            } else {
                this.pasteDocumentsItem.setEnabled(false);
            }

        }
    }

    public void menuHidden(MenuEvent event) {
        // Clears the accelerators of every item except the toggle button.
        MainMenuBuilder.clearAcceleratorsExcept(this.menu, this.toggleButton);
    }
}
