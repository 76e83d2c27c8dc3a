package t3.utils.codegen;

import org.eclipse.swt.widgets.Shell;

import app.utils.CursorUtils;
import t3.utils.query.model.DocsQuery;
import t3.utils.query.model.ParsedQuery;

/**
 * A language that the query code panel can turn a collection query into. This base class writes
 * the query as a MongoDB Shell statement; each driver language overrides generate.
 */
public class CodeLanguage {
    private final String name;

    public CodeLanguage(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * All built-in generators work without any external tool.
     */
    public boolean isAvailable() {
        return true;
    }

    /**
     * Every query of the code panel has a database, a collection and a filter, which each
     * language can express.
     */
    public boolean checkSupported(Shell shell) {
        return isAvailable();
    }

    public String generate(DocsQuery query) {
        if (query instanceof ParsedQuery parsed) {
            return "use " + databaseName(query) + ";\n\n" + CursorUtils.toShellCommand(collectionName(query), filter(query),
                    parsed.hasProjection() ? parsed.getProjection() : null, parsed.hasSort() ? parsed.getSort() : null,
                    parsed.getSkip(), parsed.getLimit(), false, parsed.getCollation()) + ";\n";
        }
        return "use " + databaseName(query) + ";\n\n"
                + "db.getCollection(" + quoted(collectionName(query)) + ").find(" + filter(query) + ");\n";
    }

    protected static String databaseName(DocsQuery query) {
        return query == null || query.getDatabaseName() == null ? "test" : query.getDatabaseName();
    }

    protected static String collectionName(DocsQuery query) {
        return query == null || query.getCollectionName() == null ? "collection" : query.getCollectionName();
    }

    /**
     * The query's filter as (extended) JSON text; an unparsed query has the empty filter.
     */
    protected static String filter(DocsQuery query) {
        if (query instanceof ParsedQuery parsed) {
            String text = parsed.getQueryTextForDialog();
            if (text != null && !text.isBlank()) return text.strip();
        }
        return "{}";
    }

    protected static String quoted(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    protected static String singleQuoted(String text) {
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }
}
