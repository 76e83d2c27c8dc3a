/*
 * On selection, builds a folder named from "New Folder" and places it under the folder picked in
 * the dialog's chooser. On success, the chooser is refreshed, the parent is laid out again and the
 * new folder is selected. Without a chooser or a single selected folder, nothing happens.
 */
package t3.eldanex.gui.actions;

import java.time.Instant;
import java.util.UUID;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.bookmark.AllRolesListener;
import t3.eldanex.gui.bookmark.BookmarkManager;

class NewFolderListener extends SelectionAdapter {

  final Composite parent;

  final SaveQueryDialog owner;

  NewFolderListener(SaveQueryDialog owner, Composite parent) {
    this.owner = owner;
    this.parent = parent;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (owner.folderChooser == null) {
      return;
    }
    if (owner.folderChooser.getSingleSelection() == null) {
      return;
    }
    String newFldName = "New Folder";

    UUID parentFolder = owner.resolveFolderId(owner.folderChooser.getSingleSelection());
    // Checked only when assertions are enabled.
    assert parentFolder != null;

    // The base name is passed through the owner's makeUniqueName for the chosen parent folder.
    newFldName = owner.makeUniqueName(parentFolder, newFldName);

    AllRolesListener newFolder = new AllRolesListener(newFldName, Instant.now());
    newFolder.setParentId(parentFolder);
    // When placeOnTree returns false, the chooser and layout are left untouched.
    if (BookmarkManager.placeOnTree(newFolder, false)) {
      owner.folderChooser.refresh();
      parent.layout(true, true);
      owner.folderChooser.selectFolder(newFolder, true);
    }
  }
}
