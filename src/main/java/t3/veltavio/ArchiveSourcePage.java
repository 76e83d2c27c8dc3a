package t3.veltavio;

import java.util.Objects;

/**
 * A table of the SQL source database that a migration reads, named by catalog, schema and table.
 */
public class ArchiveSourcePage {

    private final String catalog;
    private final String schema;
    private final String table;

    public ArchiveSourcePage(String catalog, String schema, String table) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
    }

    /**
     * The qualified name shown to the user; parts that are not set are left out.
     */
    public String getLabel() {
        StringBuilder label = new StringBuilder();
        for (String part : new String[] {catalog, schema}) {
            if (part != null && !part.isEmpty()) {
                label.append(part).append('.');
            }
        }
        return label.append(table).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ArchiveSourcePage)) return false;
        ArchiveSourcePage that = (ArchiveSourcePage) o;
        return Objects.equals(catalog, that.catalog) && Objects.equals(schema, that.schema) && Objects.equals(table, that.table);
    }

    @Override
    public int hashCode() {
        return Objects.hash(catalog, schema, table);
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
