package t3.utils.tree;

import app.utils.connman.Connection2;

/**
 * A node selected in the navigator's connection tree, as the main window's tools take it.
 */
public interface NavigatorNode {

    Connection2 getConnection();
}
