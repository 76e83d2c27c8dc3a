/*
 * Refreshes the GridFS menu each time it opens. Bucket state comes from the connection tree and
 * file state from the host's collection editor. Each item gets its enabled state and command
 * binding, and copy and drop also get a label. Hiding the menu calls
 * MainMenuBuilder.clearAcceleratorsExcept with this menu.
 */
package eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.TextUtils;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import app.utils.gui.ToggleButton;
import t3.utils.widgets.WidgetUtils;
import t3.eldanex.gui.gridfs.GridFsState;

class GridFsMenuListener extends MenuAdapter {

	final ToggleButton viewItemGroup;
	final MenuItem viewFileItem;
	final MenuItem renameFileItem;
	final MenuItem editMetaItem;
	final MenuItem saveFileItem;
	final MenuItem removeFileItem;
	final MenuItem addFileItem;
	final ToggleButton copyItem;
	final ToggleButton dropItem;
	final Menu menu;

	final MainMenuBuilder parent;

	GridFsMenuListener(MainMenuBuilder aParent, ToggleButton viewItemGroup, MenuItem viewFileItem, MenuItem renameFileItem, MenuItem editMetaItem, MenuItem saveFileItem, MenuItem removeFileItem, MenuItem addFileItem, ToggleButton copyItem, ToggleButton dropItem, Menu menu) {
		parent = aParent;
		this.viewItemGroup = viewItemGroup;
		this.viewFileItem = viewFileItem;
		this.renameFileItem = renameFileItem;
		this.editMetaItem = editMetaItem;
		this.saveFileItem = saveFileItem;
		this.removeFileItem = removeFileItem;
		this.addFileItem = addFileItem;
		this.copyItem = copyItem;
		this.dropItem = dropItem;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent menuEvent) {

		// Bucket state is read again on every show rather than cached.
		var treeView = parent.appWindow.getViewTree();

		var state = treeView.getBucketMenuState();

		var editor = parent.appWindow.lookupCollectionEditor(parent.host);

		// When lookupCollectionEditor returns null, a new GridFsState supplies the file-item
		// flags.
		var fsState = new GridFsState();

		if (editor != null) {

			fsState = editor.getGridFsState();
		}

		// View group

		WidgetUtils.setEnabled(viewItemGroup, state.gridFsEnabled && parent.appWindow.getViewTree().isEditable());

		// View File

		WidgetUtils.setEnabled(viewFileItem, fsState.viewFileEnabled);

		// File items are enabled from the editor's GridFsState alone, without the editable or
		// shell-ready checks used for the view group and the bucket items.
		ActionIdBinder.bind(viewFileItem, CommandId.MAIN_MENU_GRIDFS_VIEW_FILE);

		// Rename File

		WidgetUtils.setEnabled(renameFileItem, fsState.renameFileEnabled);

		ActionIdBinder.bind(renameFileItem, CommandId.MAIN_MENU_GRIDFS_RENAME_FILE);

		// Edit Meta Data

		WidgetUtils.setEnabled(editMetaItem, fsState.editMetaEnabled);

		ActionIdBinder.bind(editMetaItem, CommandId.MAIN_MENU_GRIDFS_EDIT_META_DATA);

		// Save File

		WidgetUtils.setEnabled(saveFileItem, fsState.saveFileEnabled);

		ActionIdBinder.bind(saveFileItem, CommandId.MAIN_MENU_GRIDFS_SAVE_FILE);

		// Remove File

		WidgetUtils.setEnabled(removeFileItem, fsState.removeFileEnabled);

		ActionIdBinder.bind(removeFileItem, CommandId.MAIN_MENU_GRIDFS_REMOVE_FILE);

		// Add File

		WidgetUtils.setEnabled(addFileItem, fsState.addFileEnabled);

		ActionIdBinder.bind(addFileItem, CommandId.MAIN_MENU_GRIDFS_ADD_FILE);

		// Copy bucket

		var writable = parent.isShellReady() && treeView.isEditable();

		// Copy and drop need writable (shell ready and tree editable) plus their own flag; the
		// label is pluralized unless state.singleBucket is set, and & marks the mnemonic letter.
		WidgetUtils.setText(copyItem, "Cop&y " + TextUtils.pluralize("Bucket", !state.singleBucket));

		WidgetUtils.setEnabled(copyItem, writable && state.copyEnabled);

		ActionIdBinder.bind(copyItem, CommandId.MAIN_MENU_GRIDFS_COPY);

		// Drop bucket

		WidgetUtils.setText(dropItem, "&Drop " + TextUtils.pluralize("Bucket", !state.singleBucket));

		WidgetUtils.setEnabled(dropItem, writable && state.dropEnabled);

		ActionIdBinder.bind(dropItem, CommandId.MAIN_MENU_GRIDFS_DROP);
	}

	@Override
	public void menuHidden(MenuEvent menuEvent) {

		// Runs after every hide, following the bindings made in menuShown.
		MainMenuBuilder.clearAcceleratorsExcept(menu);
	}
}
