/*
 * Runs a new search on key release, but only when the search field's text differs from the text
 * last searched.
 */
package eldanex.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SearchTextKeyListener extends KeyAdapter {
  final ContextMenuHandler searchPanel;

  SearchTextKeyListener(final ContextMenuHandler searchPanel) {
    this.searchPanel = searchPanel;
  }

  public void keyReleased(final KeyEvent aEvent) {
    String text = searchPanel.searchField.getValueHolder().get();
    // Keys that leave the text unchanged, such as arrow keys, skip the search. The stored text is
    // updated after runSearch.
    if (!text.equals(searchPanel.lastSearchText)) {
      searchPanel.clearResults();
      searchPanel.updateLayout();
      searchPanel.runSearch();
      searchPanel.lastSearchText = text;
    }
  }

}
