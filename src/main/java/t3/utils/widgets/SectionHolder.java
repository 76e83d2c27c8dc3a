package t3.utils.widgets;

import app.utils.connman.Connection2;

/**
 * A view that shows one collection of a connection.
 */
public interface SectionHolder
{
    Connection2 getConnection();

    String getDatabaseName();

    String getCollectionName();
}
