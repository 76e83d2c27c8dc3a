package t3.utils.sqlexport.mongomappings;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import t3.utils.sqlexport.source.ColumnDef;
import t3.utils.sqlexport.source.ContainerType;

/**
 * The mapping of one MongoDB collection or view to SQL tables: its source, the tree of field
 * mappings under the root table, and its options. Listeners are told when it changes.
 */
public class SqlMapping {

    private final ColumnDef source;
    private final String namingConvention;
    private final int columnSize;
    private final MappingNode rootNode;
    private final Map<Object, Object> appliedOptions = new LinkedHashMap<>();
    private final List<MappingListener> listeners = new CopyOnWriteArrayList<>();
    private MappingOptions options;

    public SqlMapping(String name, ContainerType containerType, String namingConvention, int columnSize) {
        this.source = new ColumnDef(name, containerType);
        this.namingConvention = namingConvention;
        this.columnSize = columnSize;
        this.rootNode = new ObjectFieldMapping(null, name, true, null);
    }

    public ColumnDef getSource() {
        return source;
    }

    /**
     * A mapping of the given source with the naming, column size and options of this one.
     */
    public SqlMapping withSource(ColumnDef newSource) {
        SqlMapping mapping = new SqlMapping(newSource.getName(), newSource.getType(), namingConvention, columnSize);
        mapping.options = options;
        mapping.appliedOptions.putAll(appliedOptions);
        return mapping;
    }

    /** A new mapping of the same source, naming, column size and options. */
    public SqlMapping copy() {
        return withSource(source);
    }

    public String getNamingConvention() {
        return namingConvention;
    }

    public int getColumnSize() {
        return columnSize;
    }

    public MappingNode getRootNode() {
        return rootNode;
    }

    public MappingOptions getOptions() {
        return options;
    }

    public void setOptions(MappingOptions options) {
        this.options = options;
        fireChanged(rootNode);
    }

    /**
     * Takes option values by key; a key given again replaces its value.
     */
    public void applyOptions(Map newOptions) {
        appliedOptions.putAll(newOptions);
        fireChanged(rootNode);
    }

    public Map<Object, Object> getAppliedOptions() {
        return appliedOptions;
    }

    /**
     * Tells the listeners that the mapping tree changed, such as after new type mappings.
     */
    public void refresh() {
        fireChanged(rootNode);
    }

    public void addListener(MappingListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MappingListener listener) {
        listeners.remove(listener);
    }

    private void fireChanged(MappingNode node) {
        for (MappingListener listener : listeners) {
            listener.mappingChanged(this, node);
        }
    }
}
