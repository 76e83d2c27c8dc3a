/*
 * Kinds of change a diff node can carry, from unchanged through inserted and changed to deleted.
 */
package t3.compare2;

public enum ChangeType {
  UNCHANGED,
  INSERTED,
  CHANGED,
  DELETED;
}
