package t3.utils.codegen;

import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.widgets.Shell;

import app.utils.CursorUtils;
import t3.utils.bson.shell.ShellFormatter;
import t3.utils.query.model.DataSource2;
import t3.utils.query.model.DocsQuery;
import t3.utils.query.model.ParsedQuery;

/**
 * A language that the query code panel can turn a collection query into. This base class writes
 * the query as a MongoDB Shell statement (a find, or an aggregate with its pipeline); each driver
 * language overrides generate.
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
            return "use " + databaseName(query) + ";\n\n" + CursorUtils.toShellCommand(collectionName(query), parsed.getFilter(),
                    parsed.hasProjection() ? parsed.getProjection() : null, parsed.hasSort() ? parsed.getSort() : null,
                    parsed.getSkip(), parsed.getLimit(), false, parsed.getCollation()) + ";\n";
        }
        if (query instanceof DataSource2 aggregation) {
            return "use " + databaseName(query) + ";\n\n" + "db.getCollection(" + quoted(collectionName(query)) + ").aggregate([\n    "
                    + aggregation.getPipeline().stream().map(stage -> new ShellFormatter().format(stage).text)
                            .collect(Collectors.joining(",\n    ")) + "\n]);\n";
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
     * The query's filter as relaxed extended JSON, which the drivers' JSON loaders read; an
     * unparsed query has the empty filter.
     */
    protected static String filter(DocsQuery query) {
        return query instanceof ParsedQuery parsed ? json(parsed.getFilter()) : "{}";
    }

    /** The query's projection as relaxed extended JSON, or null when it has none. */
    protected static String projection(DocsQuery query) {
        return query instanceof ParsedQuery parsed && parsed.hasProjection() ? json(parsed.getProjection()) : null;
    }

    /** The query's sort as relaxed extended JSON, or null when it has none. */
    protected static String sort(DocsQuery query) {
        return query instanceof ParsedQuery parsed && parsed.hasSort() ? json(parsed.getSort()) : null;
    }

    /**
     * Appends the projection, sort, skip and limit that the query has, each through its pattern,
     * where %s stands for the value; projection and sort are first read in by the loader. A null
     * pattern leaves that part out.
     */
    protected static void appendOptions(StringBuilder code, DocsQuery query, UnaryOperator<String> loader, String projection,
            String sort, String skip, String limit) {
        if (projection != null && projection(query) != null) code.append(projection.formatted(loader.apply(projection(query))));
        if (sort != null && sort(query) != null) code.append(sort.formatted(loader.apply(sort(query))));
        if (query != null && query.getSkip() > 0) code.append(skip.formatted(query.getSkip()));
        if (query instanceof ParsedQuery parsed && parsed.getLimit() > 0) code.append(limit.formatted(parsed.getLimit()));
    }

    private static String json(Document document) {
        return document == null ? "{}" : document.toJson(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build());
    }

    protected static String quoted(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    protected static String singleQuoted(String text) {
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }
}
