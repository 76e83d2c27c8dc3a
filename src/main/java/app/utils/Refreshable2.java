/*
 * Single-method interface for objects that can be told to refresh.
 */
package app.utils;

public interface Refreshable2 {
  void refresh();
}
