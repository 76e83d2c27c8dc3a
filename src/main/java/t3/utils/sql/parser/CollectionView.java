package t3.utils.sql.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.Document;

import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.query.model.ParsedQuery;
import t3.utils.sql.parser.errors.SqlParseException;
import t3.utils.sqlquery.Constant;
import t3.utils.sqlquery.Expression;
import t3.utils.sqlquery.Identifier;
import t3.utils.sqlquery.QueryCriteria;
import t3.utils.sqlquery.SqlQuery;
import t3.utils.sqlquery.StateMap;
import t3.utils.sqlquery.WhereClause;

/**
 * A SQL script split into its statements at the semicolons; a statement is translated into a
 * MongoDB find query when it is asked for.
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
     * Reads SELECT fields FROM collection [WHERE condition] [ORDER BY fields] [LIMIT n] [OFFSET n]
     * into a find query; the condition goes through the WHERE clause of t3.utils.sqlquery.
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

        ParsedQuery translate() {
            expectWord("SELECT");
            Document projection = null;
            if (!acceptPunct("*")) {
                projection = new Document();
                do {
                    projection.put(identifier(), 1);
                } while (acceptPunct(","));
            }
            expectWord("FROM");
            String collection = identifier();
            Document filter = new Document();
            if (acceptWord("WHERE")) {
                int at = offset();
                Expression condition = orCondition();
                SqlQuery query = new SqlQuery();
                try {
                    new WhereClause(query).setCondition(condition);
                } catch (RuntimeException e) {
                    throw new SqlParseException(e.getMessage(), at);
                }
                filter = query.getFilter();
            }
            Document sort = null;
            if (acceptWord("ORDER")) {
                expectWord("BY");
                sort = new Document();
                do {
                    String field = identifier();
                    int direction = acceptWord("DESC") ? -1 : 1;
                    if (direction == 1) {
                        acceptWord("ASC");
                    }
                    sort.put(field, direction);
                } while (acceptPunct(","));
            }
            int limit = acceptWord("LIMIT") ? number() : 0;
            int skip = acceptWord("OFFSET") ? number() : 0;
            if (pos < tokens.size()) {
                throw error("Unexpected " + tokens.get(pos)[1]);
            }
            ParsedQuery query = ParsedQuery.of(null, collection).withFilter(filter);
            if (projection != null) {
                try {
                    query.setQueryAndProjection(filter.toJson(), projection.toJson());
                } catch (JsonValidationException e) {
                    throw new SqlParseException(e.getMessage(), base);
                }
            }
            if (sort != null) {
                query.sort(sort);
            }
            return query.withLimit(limit).withSkip(skip);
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
            String operator = pos < tokens.size() ? OPERATORS.get(tokens.get(pos)[1]) : null;
            if (operator == null || !"p".equals(tokens.get(pos)[0])) {
                throw error("Expected a comparison operator");
            }
            pos++;
            Expression right = operand();
            if (!(left instanceof Identifier) && right instanceof Identifier) {
                return QueryCriteria.forComparison(right, MIRRORED.get(operator), left, false);
            }
            return QueryCriteria.forComparison(left, operator, right, right instanceof Identifier);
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
                return new Identifier(identifier());
            default:
                return new Identifier(identifier());
            }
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

        private boolean acceptPunct(String punct) {
            if (pos < tokens.size() && "p".equals(tokens.get(pos)[0]) && tokens.get(pos)[1].equals(punct)) {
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
