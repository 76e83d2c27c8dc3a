package t3.utils.widgets.tabs;

import app.utils.connman.Connection2;

/**
 * A tab that works on one database of a connection.
 */
public interface EditorTab
{
    Connection2 getConnection();

    String getDatabaseName();
}
