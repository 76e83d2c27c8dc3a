/*
 * Takes a snapshot of the ActionHandler tree's selection as final flags. singleSelected and
 * anySelected are false whenever selectionMutable is false, whatever is selected. anyOwned and
 * allOwned count selected QueryNodes that QueryKeys reports local, so allOwned needs every
 * selected item to be one. With an empty selection anyOwned, allOwned and anyFolderSelected are
 * false.
 */
package t3.eldanex.gui.actions;

import java.util.Arrays;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.sharing.BookmarkableItem;
import app.sharing.MenuBuilder;
import app.sharing.QueryKeys;
import app.sharing.QueryNode;
import org.apache.commons.lang3.ArrayUtils;

public class SelectionState {

  final ActionHandler panel;
  public final boolean singleSelected;

  public final boolean anySelected;

  public final boolean anyOwned;

  public final boolean allOwned;

  public final boolean anyFolderSelected;

  public final boolean allFolders;

  SelectionState(ActionHandler panel, boolean selectionMutable) {
    this.panel = panel;

    Tree tree = panel.tree;
    this.singleSelected = (selectionMutable && tree.getSelectionCount() == 1);
    this.anySelected = (selectionMutable && tree.getSelectionCount() >= 1);
    boolean anyOwned = false, allOwned = false, anyFolderSelected = false;
    TreeItem[] items = tree.getSelection();
    if (!ArrayUtils.isEmpty(items)) {
      long selectedOwnedQuery =
              Arrays.stream(items).map(TreeItem::getData).filter(QueryNode.class::isInstance).map(QueryNode.class::cast)
                      .filter(QueryKeys::isLocal).count();
      anyFolderSelected =
              Arrays.stream(items).map(TreeItem::getData).anyMatch(BookmarkableItem.class::isInstance);
      anyOwned = selectedOwnedQuery > 0;
      allOwned = selectedOwnedQuery == items.length;

    }
    this.anyOwned = anyOwned;
    this.anyFolderSelected = anyFolderSelected;
    this.allOwned = allOwned;
    // allMatch on an empty stream is true, so with nothing selected, or no MenuBuilder data,
    // allFolders is true.
    this.allFolders = Arrays.stream(items).map(TreeItem::getData).filter(MenuBuilder.class::isInstance).map(MenuBuilder.class::cast).allMatch(MenuBuilder::isEditable);
  }

}
