package t3.eldanex.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;

/**
 * Deletes the selected saved queries and folders, with the queries inside the folders, from the
 * store and reads the tree again.
 */
class DeleteItemsListener extends SelectionAdapter {

  final BookmarkTab panel;

  DeleteItemsListener(BookmarkTab panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (panel.bookmarkTree != null) {
      final var records = panel.bookmarkTree.getSelectedTargets().stream()
          .map(OpenTarget::toItemRecord)
          .toList();
      if (BookmarkManager.deleteAll(records)) {
        panel.bookmarkTree.reload();
      }
    }
  }
}
