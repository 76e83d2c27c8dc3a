/*
 * Selecting the control reloads the panel's bookmark tree. Nothing happens while the panel has no
 * tree.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadOnSelectListener extends SelectionAdapter {

  final BookmarkTab panel;

  ReloadOnSelectListener(BookmarkTab panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (panel.bookmarkTree != null) {
      panel.bookmarkTree.reload();
    }
  }
}
