package t3.utils.widgets.tabs;

/**
 * A tab that shows one collection of a database of a connection.
 */
public interface DataSourceTab extends EditorTab
{
    String getCollectionName();
}
