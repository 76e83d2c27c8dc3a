/*
 * Tree node for one collection file under a database node: the constructor links it into its
 * parent, toString gives "database.collection", and toImportEntry combines both nodes' paths and
 * names into an ImportSourceEntry.
 */
package t3.utils.export.importer;

import java.nio.file.Path;

import app.utils.ToggleState;
import t3.utils.export.formatoptions.ImportSourceEntry;

/**
 * a node for a collection file, always a child of a {@link DatabaseNode} instance
 */
public class CollectionFileNode extends ImportNode {
  private boolean flagged = false;

  public CollectionFileNode(final String text, final DatabaseNode parentNode, final Path filepath, final ToggleState initialState, final Boolean flagged) {
    super(text, initialState, parentNode);
    this.flagged = flagged;
    setPath(filepath);
    // Registers itself with parentNode, so constructing the node is enough to place it in the
    // tree.
    parentNode.addChild(this);
  }

  public boolean isFlagged() {
    return flagged;
  }

  @Override
  public String toString() {
    // E.g. database "shop" and collection "orders" give "shop.orders".
    return getParent().getName() + '.' + getName();
  }

  public ImportSourceEntry toImportEntry() {
    return new ImportSourceEntry(getParent().getPath(), getPath(), getParent().getName(), getName());
  }
}
