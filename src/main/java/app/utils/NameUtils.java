package app.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.utils.connman.CollectionNames;

/**
 * Makes item names unique among their siblings by appending a number, as in "Local (2)".
 */
public final class NameUtils {

    private NameUtils() {
    }

    /** The name itself when unused, otherwise the name with the lowest free " (n)" suffix. */
    public static String uniqueName(String name, List<String> existing) {
        Set<String> taken = new HashSet<>(existing);
        if (!taken.contains(name)) {
            return name;
        }
        int n = 2;
        while (taken.contains(name + " (" + n + ")")) {
            n++;
        }
        return name + " (" + n + ")";
    }

    /** Unique names for each of the given names, in their order, unique also among each other. */
    public static List<String> makeUnique(List<String> names, List<String> existing) {
        List<String> taken = new ArrayList<>(existing);
        List<String> result = new ArrayList<>(names.size());
        for (String name : names) {
            String unique = uniqueName(name, taken);
            taken.add(unique);
            result.add(unique);
        }
        return result;
    }

    /** Gives an imported connection a trimmed name, or "host:port" when it has none. */
    public static void prepare(CollectionNames connection) {
        String name = connection.getName() == null ? "" : connection.getName().trim();
        connection.setName(name.isEmpty() ? connection.getHost() + ":" + connection.getPort() : name);
    }
}
