package app.utils;

import com.google.common.base.Strings;
import com.mongodb.client.model.Collation;

import org.bson.Document;

import t3.utils.bson.shell.ShellFormatter;

/**
 * Writes find queries as mongo shell commands, for labels, the clipboard and cursor exports.
 */
public class CursorUtils {

    public static String describe(String collection, Object filter, Object projection, Object sort) {
        return findCommand(collection, filter, projection, sort, 0, 0, false, null, false);
    }

    public static String describe(String collection, Object filter, Object projection, Object sort, int skip,
                                  int limit, boolean allowDiskUse, Object collation) {
        return findCommand(collection, filter, projection, sort, skip, limit, allowDiskUse, collation, false);
    }

    public static String describeQuery(String collection, Object filter, Object sort, Object projection) {
        return describe(collection, filter, projection, sort);
    }

    public static String describeQuery(String collection, Object filter, Object sort, Object projection, int skip,
                                       int limit, boolean allowDiskUse, Object collation) {
        return describe(collection, filter, projection, sort, skip, limit, allowDiskUse, collation);
    }

    public static CharSequence build(String collection, Object filter, Object projection, Object sort, int skip,
                                     int limit, boolean explain, Object collation) {
        return findCommand(collection, filter, projection, sort, skip, limit, false, collation, explain);
    }

    /**
     * The index hint itself is chosen in the query builder and cannot be named here, so
     * hintEnabled does not change the command.
     */
    public static String toShellCommand(String collection, Object filter, Object projection, Object sort, int skip,
                                        int limit, boolean hintEnabled, Object collation) {
        return findCommand(collection, filter, projection, sort, skip, limit, false, collation, false);
    }

    private static String findCommand(String collection, Object filter, Object projection, Object sort, int skip,
                                      int limit, boolean allowDiskUse, Object collation, boolean explain) {
        StringBuilder s = new StringBuilder("db.getCollection(\"").append(Strings.nullToEmpty(collection)).append("\").find(");
        String query = text(filter);
        String fields = text(projection);
        s.append(query.isEmpty() ? "{}" : query);
        if (!fields.isEmpty())
            s.append(", ").append(fields);
        s.append(")");
        String order = text(sort);
        if (!order.isEmpty())
            s.append(".sort(").append(order).append(")");
        if (skip > 0)
            s.append(".skip(").append(skip).append(")");
        if (limit > 0)
            s.append(".limit(").append(limit).append(")");
        if (allowDiskUse)
            s.append(".allowDiskUse()");
        String coll = collation instanceof Collation c ? CollationConverter.collationToJson(c) : text(collation);
        if (!Strings.isNullOrEmpty(coll))
            s.append(".collation(").append(coll).append(")");
        if (explain)
            s.append(".explain()");
        return s.toString();
    }

    /**
     * Text is kept as it was typed, and a line comment on its last line gets the line break that ends
     * it, so that it does not swallow what the command writes next; documents are written in the
     * shell's syntax (ISODate(...), /regex/).
     */
    private static String text(Object value) {
        if (value instanceof Document document)
            return new ShellFormatter().format(document).text;
        String text = value instanceof String s ? s.trim() : CollationConverter.toDisplayString(value).trim();
        String lastLine = text.substring(text.lastIndexOf('\n') + 1).replaceAll("\"(\\\\.|[^\"\\\\])*\"|'(\\\\.|[^'\\\\])*'", "");
        return lastLine.contains("//") ? text + "\n" : text;
    }
}
