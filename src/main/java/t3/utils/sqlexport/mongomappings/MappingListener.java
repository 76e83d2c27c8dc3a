package t3.utils.sqlexport.mongomappings;

/**
 * Told when a mapping changes, with the mapping and the node that changed.
 */
@FunctionalInterface
public interface MappingListener {

    void mappingChanged(SqlMapping mapping, MappingNode node);
}
