/*
 * Single-method contract for objects that can be told to refresh.
 */
package app.utils;

public interface Refreshable {

    void refresh();

}
