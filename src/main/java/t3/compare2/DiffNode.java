/*
 * Node of a diff tree holding its text in a mutable buffer, a position index, a change type and
 * child nodes.
 */
package t3.compare2;

import java.util.ArrayList;
import java.util.List;

public class DiffNode {

  private final StringBuilder buffer = new StringBuilder();
  private final int index;
  private final ChangeType changeType;
  private final List children = new ArrayList();

  /**
   * Starts with empty text, no children and the UNCHANGED type.
   */
  public DiffNode(int index) {
    this.index = index;
    this.changeType = ChangeType.UNCHANGED;
  }

  public DiffNode(int index, String text, ChangeType changeType, List children) {
    this.index = index;
    this.buffer.append(text);
    this.changeType = changeType;
    this.children.addAll(children);
  }

  /**
   * Returns the live buffer, so appending to it changes this node's text, equality and hash code.
   */
  public StringBuilder getBuffer() {
    return buffer;
  }

  public String getText() {
    return buffer.toString();
  }

  public int getIndex() {
    return index;
  }

  public ChangeType getChangeType() {
    return changeType;
  }

  public List getChildren() {
    return children;
  }

  /**
   * Equality and hashing use the text alone, so two nodes at different indexes or with different
   * change types or children compare equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DiffNode diffNode = (DiffNode)o;
    if (!getText().equals(diffNode.getText())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return getText().hashCode();
  }

  @Override
  public String toString() {
    return getText();
  }

}
