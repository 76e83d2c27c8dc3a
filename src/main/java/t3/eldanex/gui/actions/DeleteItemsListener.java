package t3.eldanex.gui.actions;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.QueryKeys;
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
      final var records = ((List<Object>) panel.bookmarkTree.getNodes()).stream()
          .map(node -> BookmarkManager.findResourceById(((QueryKeys) node).getResourceId()))
          .filter(Objects::nonNull)
          .map(OpenTarget::toItemRecord)
          .toList();
      if (BookmarkManager.deleteAll(records)) {
        panel.bookmarkTree.reload();
      }
    }
  }
}
