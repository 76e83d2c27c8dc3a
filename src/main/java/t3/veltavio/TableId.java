package t3.veltavio;

import java.util.Objects;

/**
 * Identifies a SQL table by catalog, schema and name, as JDBC metadata reports them.
 */
public class TableId {

    private final String catalog;
    private final String schema;
    private final String name;

    public TableId(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TableId)) return false;
        TableId that = (TableId) o;
        return Objects.equals(catalog, that.catalog) && Objects.equals(schema, that.schema) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(catalog, schema, name);
    }

    @Override
    public String toString() {
        return new ArchiveSourcePage(catalog, schema, name).getLabel();
    }
}
