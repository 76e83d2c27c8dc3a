package t3.utils.sqlexport;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQL type mappings of one SQL database: the built-in rows and the custom rows added to them.
 */
public class DatabaseTypeMappings {

    private final List<TypeMappingEntry> entries = new ArrayList<>();

    public List<TypeMappingEntry> getEntries() {
        return entries;
    }

    public void addEntry(TypeMappingEntry entry) {
        entries.add(entry);
    }

    public void removeEntry(TypeMappingEntry entry) {
        entries.remove(entry);
    }

    /**
     * The SQL type of a source type: that of its last row, so that a custom row added for it wins
     * over the built-in one; a source type with no row takes the String row's.
     */
    public String getSqlType(String sourceType) {
        String sqlType = null;
        for (TypeMappingEntry entry : entries) {
            if (entry.getSourceType().equals(sourceType)) {
                sqlType = entry.getTypeInfo().getSqlType();
            }
        }
        return sqlType != null ? sqlType : getSqlType("String");
    }
}
