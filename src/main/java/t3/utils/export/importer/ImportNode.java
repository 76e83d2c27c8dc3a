package t3.utils.export.importer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.utils.ToggleState;

/**
 * A checkable node of the restore collection tree: a database folder or a collection file of a
 * dump, with the name it is imported as and its check state.
 */
public class ImportNode implements NodeData {
  private final String text;
  private String name;
  private ToggleState state;
  private final ImportNode parent;
  private final List<ImportNode> children = new ArrayList<>();
  private Path path;

  public ImportNode(final String text, final ToggleState initialState, final DatabaseNode parent) {
    this.text = text;
    this.name = text;
    this.state = initialState;
    this.parent = parent;
  }

  /** The name found in the dump. */
  public String getText() {
    return text;
  }

  /** The name the node is imported as; it starts as the name found in the dump. */
  @Override
  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public ToggleState getState() {
    return state;
  }

  public void setState(final ToggleState state) {
    this.state = state;
  }

  public ImportNode getParent() {
    return parent;
  }

  public List<ImportNode> getChildren() {
    return children;
  }

  @Override
  public Path getPath() {
    return path;
  }

  public void setPath(final Path path) {
    this.path = path;
  }

  @Override
  public String toString() {
    return name;
  }
}
