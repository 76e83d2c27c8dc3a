package t3.utils.export.importer;

import java.nio.file.Path;

import app.utils.ToggleState;

/**
 * A database folder of a dump chosen for restore, the parent of its {@link CollectionFileNode}s;
 * it is checked when all its collections are, unchecked when none are, partial otherwise.
 */
public class DatabaseNode extends ImportNode {

  public DatabaseNode(final String text, final Path folder, final ToggleState initialState) {
    super(text, initialState, null);
    setPath(folder);
  }

  public void addChild(final CollectionFileNode child) {
    getChildren().add(child);
    refreshCheckState();
  }

  /**
   * Derives this node's state from its collections; a database without collections keeps its own.
   */
  public void refreshCheckState() {
    ToggleState state = null;
    for (final Object child : getChildren()) {
      state = ToggleState.and(state, ((ImportNode) child).getState());
    }
    if (state != null) {
      setState(state);
    }
  }
}
