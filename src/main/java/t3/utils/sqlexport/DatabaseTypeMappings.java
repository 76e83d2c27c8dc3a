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
}
