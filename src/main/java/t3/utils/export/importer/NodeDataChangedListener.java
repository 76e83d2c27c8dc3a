package t3.utils.export.importer;

/**
 * Callback invoked with the new node data after it changes.
 */
@FunctionalInterface
public interface NodeDataChangedListener
{
    /**
     * Notify this listener that node data has changed.
     * @param data New node data.
     */
    public void nodeDataChanged(NodeData data);
}
