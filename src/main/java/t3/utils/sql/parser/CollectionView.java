package t3.utils.sql.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.Document;

import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.query.model.DataSource2;
import t3.utils.query.model.DocsQuery;
import t3.utils.query.model.ParsedQuery;
import t3.utils.sql.parser.errors.SqlParseException;
import t3.utils.sqlquery.ArchiveSourcePage;
import t3.utils.sqlquery.Constant;
import t3.utils.sqlquery.Expression;
import t3.utils.sqlquery.HavingClause;
import t3.utils.sqlquery.Identifier;
import t3.utils.sqlquery.JoinClause;
import t3.utils.sqlquery.JoinType;
import t3.utils.sqlquery.OptionsPage;
import t3.utils.sqlquery.QueryCriteria;
import t3.utils.sqlquery.SqlQuery;
import t3.utils.sqlquery.StateMap;
import t3.utils.sqlquery.WhereClause;
import t3.utils.sqlquery.WildcardField;

/**
 * A SQL script split into its statements at the semicolons; a statement is translated into a
 * MongoDB find query or aggregation when it is asked for.
 */
public class CollectionView {
    private final String text;
    /** Start and end offset of each statement in the text; the end is its ';' or the text end. */
    private final List<int[]> ranges = new ArrayList<>();

    private CollectionView(String text) {
        this.text = text;
        int start = 0;
        char quote = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '"' || c == '`') {
                quote = c;
            } else if (c == '[') {
                quote = ']';
            } else if (c == ';') {
                addRange(start, i);
                start = i + 1;
            }
        }
        if (quote != 0) {
            throw new SqlParseException("Unterminated quote", text.length());
        }
        addRange(start, text.length());
    }

    private void addRange(int start, int end) {
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        if (start < end) {
            ranges.add(new int[] { start, end });
        }
    }

    public static CollectionView parse(String text) {
        return new CollectionView(text == null ? "" : text);
    }

    public int size() {
        return ranges.size();
    }

    /**
     * The statement that holds the given offset of the script; an offset after the last
     * statement gives the last one.
     */
    public DocsViewPanel statementAt(int offset) {
        if (ranges.isEmpty()) {
            throw new SqlParseException("No SQL query found", offset);
        }
        int[] range = ranges.get(ranges.size() - 1);
        for (int[] r : ranges) {
            if (offset <= r[1]) {
                range = r;
                break;
            }
        }
        String statement = text.substring(range[0], range[1]).trim();
        return new DocsViewPanel(statement, new Translator(statement, range[0]).translate());
    }

    /**
     * Reads SELECT fields FROM collection [JOIN collection ON condition] [WHERE condition]
     * [GROUP BY fields] [HAVING condition] [ORDER BY fields] [LIMIT n] [OFFSET n] through the
     * clauses of t3.utils.sqlquery: into a find query, or an aggregation where it joins, groups or
     * renames.
     */
    private static final class Translator {
        private static final Pattern TOKEN = Pattern.compile(
                "\\s*(?:(\\d+(?:\\.\\d+)?(?:[eE][-+]?\\d+)?)|([A-Za-z_$][A-Za-z0-9_$]*)|\\[([^\\]]*)\\]|`([^`]*)`|\"((?:[^\"]|\"\")*)\"|'((?:[^']|'')*)'|(<=|>=|<>|!=|[=<>(),.*]))");
        private static final Map<String, String> OPERATORS = Map.of("=", "$eq", "!=", "$ne", "<>", "$ne", "<", "$lt",
                "<=", "$lte", ">", "$gt", ">=", "$gte");
        private static final Map<String, String> MIRRORED = Map.of("$eq", "$eq", "$ne", "$ne", "$lt", "$gt", "$lte",
                "$gte", "$gt", "$lt", "$gte", "$lte");

        private final List<String[]> tokens = new ArrayList<>();
        private final List<Integer> offsets = new ArrayList<>();
        private final int base;
        private int pos = 0;
        private final SqlQuery query = new SqlQuery();
        /** The name and alias of the statement's collection. */
        private final List<String> bases = new ArrayList<>();
        /** Set when the select list gives a field another name. */
        private boolean renamed;

        /** Token kinds: n number, w word, i quoted identifier, s string, p punctuation. */
        Translator(String statement, int base) {
            this.base = base;
            Matcher m = TOKEN.matcher(statement);
            int at = 0;
            while (at < statement.length()) {
                if (statement.substring(at).isBlank()) {
                    break;
                }
                if (!m.find(at) || m.start() != at) {
                    throw new SqlParseException("Unexpected character", base + at);
                }
                String kind = m.group(1) != null ? "n" : m.group(2) != null ? "w" : m.group(3) != null ? "i"
                        : m.group(4) != null ? "i" : m.group(5) != null ? "s" : m.group(6) != null ? "s" : "p";
                String value = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2)
                        : m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4)
                        : m.group(5) != null ? m.group(5).replace("\"\"", "\"")
                        : m.group(6) != null ? m.group(6).replace("''", "'") : m.group(7);
                int start = at + m.group().length() - m.group().stripLeading().length();
                tokens.add(new String[] { kind, value });
                offsets.add(base + start);
                at = m.end();
            }
        }

        DocsQuery translate() {
            expectWord("SELECT");
            // The select list is read once FROM and the joins have named the collections that
            // its fields may be qualified with.
            int selectAt = pos;
            for (int depth = 0; pos < tokens.size() && (depth > 0 || !peekWord("FROM")); pos++) {
                depth += isPunct(pos, "(") ? 1 : isPunct(pos, ")") ? -1 : 0;
            }
            expectWord("FROM");
            String collection = identifier();
            bases.add(collection);
            String alias = alias();
            if (alias != null) {
                bases.add(alias);
            }
            List<Document> lookups = joins();
            int end = pos;
            pos = selectAt;
            Map<String, String> selected = selectList();
            if (!peekWord("FROM")) {
                throw error("Expected FROM");
            }
            pos = end;
            Document filter = new Document();
            if (acceptWord("WHERE")) {
                int at = offset();
                Expression condition = orCondition();
                clause(at, () -> new WhereClause(query).setCondition(condition));
                filter = query.getFilter();
            }
            if (acceptWord("GROUP")) {
                expectWord("BY");
                Set<Identifier> fields = new LinkedHashSet<>();
                do {
                    fields.add(new Identifier(field(identifier())));
                } while (acceptPunct(","));
                query.setGroupByFields(fields);
            }
            if (acceptWord("HAVING")) {
                int at = offset();
                Expression condition = orCondition();
                clause(at, () -> new HavingClause(query).setCondition(condition));
            }
            Document sort = null;
            if (acceptWord("ORDER")) {
                expectWord("BY");
                sort = new Document();
                do {
                    Expression key = reference();
                    String field = key instanceof ArchiveSourcePage aggregate ? query.addAggregate(aggregate)
                            : ((Identifier)key).getPath();
                    int direction = acceptWord("DESC") ? -1 : 1;
                    if (direction == 1) {
                        acceptWord("ASC");
                    }
                    sort.put(selected != null && selected.containsKey(field) ? selected.get(field) : field, direction);
                } while (acceptPunct(","));
            }
            int limit = acceptWord("LIMIT") ? number() : 0;
            int skip = acceptWord("OFFSET") ? number() : 0;
            if (pos < tokens.size()) {
                throw error("Unexpected " + tokens.get(pos)[1]);
            }
            if (!lookups.isEmpty() || query.isGrouped() || renamed) {
                return aggregation(collection, lookups, filter, sort, skip, limit, selected);
            }
            ParsedQuery find = ParsedQuery.of(null, collection).withFilter(filter);
            if (selected != null) {
                Document projection = new Document();
                selected.values().forEach(field -> projection.put(field, 1));
                try {
                    find.setQueryAndProjection(filter.toJson(), projection.toJson());
                } catch (JsonValidationException e) {
                    throw new SqlParseException(e.getMessage(), base);
                }
            }
            if (sort != null) {
                find.sort(sort);
            }
            return find.withLimit(limit).withSkip(skip);
        }

        /**
         * The pipeline of a statement that joins, groups or renames: a lookup per join, the WHERE
         * filter, the grouping, the HAVING filter, sort, skip, limit and the selected fields.
         */
        private DataSource2 aggregation(String collection, List<Document> lookups, Document filter, Document sort,
                int skip, int limit, Map<String, String> selected) {
            DataSource2 source = DataSource2.create(null, collection);
            lookups.forEach(source.getPipeline()::add);
            if (!filter.isEmpty()) {
                source.addStage("$match", filter);
            }
            if (query.isGrouped()) {
                source.getPipeline().addAll(query.getGroupStages());
            }
            if (query.getHavingFilter() != null) {
                source.addStage("$match", query.getHavingFilter());
            }
            if (sort != null) {
                source.addStage("$sort", sort);
            }
            if (skip > 0) {
                source.addStage("$skip", skip);
            }
            if (limit > 0) {
                source.addStage("$limit", limit);
            }
            if (selected != null) {
                Document project = new Document();
                selected.forEach((name, field) -> project.put(name, name.equals(field) ? (Object)1 : "$" + field));
                source.addStage("$project", project);
            }
            return source;
        }

        /**
         * The select list, from each output name to the field that holds its value (an
         * aggregate's output field); null for *.
         */
        private Map<String, String> selectList() {
            if (acceptPunct("*")) {
                return null;
            }
            Map<String, String> selected = new LinkedHashMap<>();
            do {
                Expression item = reference();
                String field = item instanceof ArchiveSourcePage aggregate ? query.addAggregate(aggregate)
                        : ((Identifier)item).getPath();
                String name = alias();
                renamed |= name != null && item instanceof Identifier;
                selected.put(name == null ? field : name, field);
            } while (acceptPunct(","));
            return selected;
        }

        /**
         * The JOIN clauses after FROM, each read through the JoinClause, as a $lookup of the joined
         * collection under its name or alias and an $unwind that keeps unmatched documents for a
         * LEFT JOIN.
         */
        private List<Document> joins() {
            List<Document> stages = new ArrayList<>();
            JoinClause joinClause = new JoinClause(query);
            while (peekWord("JOIN") || peekWord("INNER") || peekWord("LEFT") || peekWord("CROSS")) {
                JoinType type = acceptWord("CROSS") ? JoinType.CROSS : acceptWord("LEFT") ? JoinType.LEFT : JoinType.INNER;
                acceptWord(type == JoinType.LEFT ? "OUTER" : "INNER");
                expectWord("JOIN");
                Document lookup = new Document("from", identifier());
                String as = alias();
                as = as == null ? lookup.getString("from") : as;
                int at = offset();
                QueryCriteria on = null;
                Expression left = null;
                Expression right = null;
                if (acceptWord("ON")) {
                    left = operand();
                    String operator = operator();
                    right = operand();
                    on = QueryCriteria.forComparison(left, operator, right, false);
                }
                OptionsPage join = new OptionsPage(type, on);
                clause(at, () -> joinClause.addJoin(join));
                if (on == null) {
                    lookup.append("pipeline", List.of());
                } else {
                    String local = ((Identifier)left).getPath();
                    String foreign = ((Identifier)right).getPath();
                    if (local.startsWith(as + ".")) {
                        local = foreign;
                        foreign = ((Identifier)left).getPath();
                    }
                    lookup.append("localField", local).append("foreignField", foreign.substring(foreign.startsWith(as + ".") ? as.length() + 1 : 0));
                }
                stages.add(new Document("$lookup", lookup.append("as", as)));
                stages.add(new Document("$unwind", new Document("path", "$" + as).append("preserveNullAndEmptyArrays", type == JoinType.LEFT)));
            }
            return stages;
        }

        /** Runs a clause of t3.utils.sqlquery; what it refuses is a parse error at the clause. */
        private static void clause(int at, Runnable translation) {
            try {
                translation.run();
            } catch (RuntimeException e) {
                throw new SqlParseException(e.getMessage(), at);
            }
        }

        private Expression orCondition() {
            Expression first = andCondition();
            if (!peekWord("OR")) {
                return first;
            }
            StateMap terms = new StateMap();
            terms.add(first);
            while (acceptWord("OR")) {
                terms.add(andCondition());
            }
            return QueryCriteria.forOperator("$or", terms);
        }

        private Expression andCondition() {
            Expression first = notCondition();
            if (!peekWord("AND")) {
                return first;
            }
            StateMap terms = new StateMap();
            terms.add(first);
            while (acceptWord("AND")) {
                terms.add(notCondition());
            }
            return QueryCriteria.flattenAnd(QueryCriteria.forOperator("$and", terms));
        }

        private Expression notCondition() {
            if (!acceptWord("NOT")) {
                return predicate();
            }
            Expression operand = notCondition();
            if (operand instanceof QueryCriteria && ((QueryCriteria)operand).canNegate()) {
                return QueryCriteria.forOperator("$not", operand);
            }
            StateMap terms = new StateMap();
            terms.add(operand);
            return QueryCriteria.forOperator("$nor", terms);
        }

        private Expression predicate() {
            if (acceptPunct("(")) {
                Expression inner = orCondition();
                expectPunct(")");
                return inner;
            }
            Expression left = operand();
            if (acceptWord("IS")) {
                boolean not = acceptWord("NOT");
                expectWord("NULL");
                return QueryCriteria.forComparison(left, not ? "$ne" : "$eq", Constant.of(null), false);
            }
            boolean not = acceptWord("NOT");
            if (acceptWord("IN")) {
                expectPunct("(");
                StateMap values = new StateMap();
                do {
                    values.add(operand());
                } while (acceptPunct(","));
                expectPunct(")");
                return QueryCriteria.forReference(left, QueryCriteria.forOperator(not ? "$nin" : "$in", values));
            }
            if (acceptWord("LIKE")) {
                String pattern = string();
                QueryCriteria regex = QueryCriteria.forOperator("$regex", Constant.of(likeToRegex(pattern)));
                return QueryCriteria.forReference(left, not ? QueryCriteria.forOperator("$not", regex) : regex);
            }
            if (not) {
                throw error("Expected IN or LIKE after NOT");
            }
            String operator = operator();
            Expression right = operand();
            if (!(left instanceof Identifier) && right instanceof Identifier) {
                return QueryCriteria.forComparison(right, MIRRORED.get(operator), left, false);
            }
            return QueryCriteria.forComparison(left, operator, right, right instanceof Identifier);
        }

        private String operator() {
            String operator = pos < tokens.size() ? OPERATORS.get(tokens.get(pos)[1]) : null;
            if (operator == null || !"p".equals(tokens.get(pos)[0])) {
                throw error("Expected a comparison operator");
            }
            pos++;
            return operator;
        }

        private Expression operand() {
            if (pos >= tokens.size()) {
                throw error("Unexpected end of query");
            }
            String[] token = tokens.get(pos);
            switch (token[0]) {
            case "n":
                pos++;
                return Constant.of(token[1].matches("\\d+") && token[1].length() < 19 ? (Object)Long.valueOf(token[1])
                        : (Object)Double.valueOf(token[1]));
            case "s":
                pos++;
                return Constant.of(token[1]);
            case "w":
                if (token[1].equalsIgnoreCase("TRUE") || token[1].equalsIgnoreCase("FALSE")) {
                    pos++;
                    return Constant.of(Boolean.valueOf(token[1].toLowerCase(Locale.ROOT)));
                }
                if (token[1].equalsIgnoreCase("NULL")) {
                    pos++;
                    return Constant.of(null);
                }
                return reference();
            default:
                return reference();
            }
        }

        /** A field, or an aggregate call such as SUM(qty) or COUNT(*). */
        private Expression reference() {
            if (pos + 1 < tokens.size() && "w".equals(tokens.get(pos)[0]) && !SqlIdentifiers.isKeyword(tokens.get(pos)[1])
                    && isPunct(pos + 1, "(")) {
                int at = offset();
                String function = tokens.get(pos)[1];
                pos += 2;
                Expression argument = function.equalsIgnoreCase("COUNT") && acceptPunct("*") ? new WildcardField()
                        : new Identifier(field(identifier()));
                expectPunct(")");
                ArchiveSourcePage aggregate = ArchiveSourcePage.of(function, argument);
                if (aggregate == null) {
                    throw new SqlParseException("Unknown function " + function, at);
                }
                return aggregate;
            }
            return new Identifier(field(identifier()));
        }

        /**
         * A field written with the name or alias of the statement's collection in front, as in
         * orders.qty, is the field qty of its documents.
         */
        private String field(String path) {
            for (String name : bases) {
                if (path.startsWith(name + ".")) {
                    return path.substring(name.length() + 1);
                }
            }
            return path;
        }

        /** The name after AS, or a name that is no keyword; null when there is none. */
        private String alias() {
            if (acceptWord("AS")) {
                return identifierPart();
            }
            if (pos < tokens.size() && ("i".equals(tokens.get(pos)[0])
                    || ("w".equals(tokens.get(pos)[0]) && !SqlIdentifiers.isKeyword(tokens.get(pos)[1])))) {
                return identifierPart();
            }
            return null;
        }

        private static String likeToRegex(String pattern) {
            StringBuilder regex = new StringBuilder("^");
            for (char c : pattern.toCharArray()) {
                if (c == '%') {
                    regex.append(".*");
                } else if (c == '_') {
                    regex.append('.');
                } else {
                    if ("\\.[]{}()*+?^$|".indexOf(c) >= 0) {
                        regex.append('\\');
                    }
                    regex.append(c);
                }
            }
            return regex.append('$').toString();
        }

        /** A name, plain or in [ ] or ` `, with dotted parts joined into one path. */
        private String identifier() {
            StringBuilder name = new StringBuilder(identifierPart());
            while (acceptPunct(".")) {
                name.append('.').append(identifierPart());
            }
            return name.toString();
        }

        private String identifierPart() {
            if (pos < tokens.size()) {
                String[] token = tokens.get(pos);
                if ("i".equals(token[0]) || ("w".equals(token[0]) && !SqlIdentifiers.isKeyword(token[1]))) {
                    pos++;
                    return token[1];
                }
            }
            throw error("Expected an identifier");
        }

        private String string() {
            if (pos < tokens.size() && "s".equals(tokens.get(pos)[0])) {
                return tokens.get(pos++)[1];
            }
            throw error("Expected a string");
        }

        private int number() {
            if (pos < tokens.size() && "n".equals(tokens.get(pos)[0]) && tokens.get(pos)[1].matches("\\d{1,9}")) {
                return Integer.parseInt(tokens.get(pos++)[1]);
            }
            throw error("Expected a number");
        }

        private boolean peekWord(String word) {
            return pos < tokens.size() && "w".equals(tokens.get(pos)[0]) && tokens.get(pos)[1].equalsIgnoreCase(word);
        }

        private boolean acceptWord(String word) {
            if (peekWord(word)) {
                pos++;
                return true;
            }
            return false;
        }

        private void expectWord(String word) {
            if (!acceptWord(word)) {
                throw error("Expected " + word);
            }
        }

        private boolean isPunct(int at, String punct) {
            return at < tokens.size() && "p".equals(tokens.get(at)[0]) && tokens.get(at)[1].equals(punct);
        }

        private boolean acceptPunct(String punct) {
            if (isPunct(pos, punct)) {
                pos++;
                return true;
            }
            return false;
        }

        private void expectPunct(String punct) {
            if (!acceptPunct(punct)) {
                throw error("Expected " + punct);
            }
        }

        private int offset() {
            return pos < offsets.size() ? offsets.get(pos) : (offsets.isEmpty() ? base : offsets.get(offsets.size() - 1));
        }

        private SqlParseException error(String message) {
            return new SqlParseException(message, offset());
        }
    }
}
