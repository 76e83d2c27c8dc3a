package t3.utils.sql.parser;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Rules for SQL identifiers: which names can be written as they are and which need [ ] around
 * them.
 */
public class SqlIdentifiers {
    private static final Pattern PLAIN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    static final Set<String> KEYWORDS = Set.of("SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "IN", "IS", "NULL",
            "LIKE", "ORDER", "BY", "ASC", "DESC", "LIMIT", "OFFSET", "TRUE", "FALSE", "AS", "GROUP", "HAVING", "JOIN",
            "INNER", "LEFT", "OUTER", "CROSS", "ON");

    private SqlIdentifiers() {
    }

    public static boolean isPlainIdentifier(String name) {
        return name != null && PLAIN.matcher(name).matches() && !isKeyword(name);
    }

    static boolean isKeyword(String word) {
        return KEYWORDS.contains(word.toUpperCase(Locale.ROOT));
    }
}
