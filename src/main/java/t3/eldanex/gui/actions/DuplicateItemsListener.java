package t3.eldanex.gui.actions;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.bookmark.AllRolesListener;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;

/**
 * Saves a copy of each selected saved query and folder beside it, under a name not yet in use
 * there, and reads the tree again.
 */
class DuplicateItemsListener extends SelectionAdapter {

  final BookmarkTab panel;

  DuplicateItemsListener(BookmarkTab panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (panel.bookmarkTree != null) {
      final List<OpenTarget> items = panel.bookmarkTree.getSelectedTargets();
      if (!BookmarkManager.collectBookmarks(
          items.stream().filter(AllRolesListener.class::isInstance).map(AllRolesListener.class::cast).toList(),
          items.stream().filter(item -> !item.isFolder()).toList()).isEmpty()) {
        panel.bookmarkTree.reload();
      }
    }
  }
}
