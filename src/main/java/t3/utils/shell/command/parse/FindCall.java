package t3.utils.shell.command.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.ConsoleErrorListener;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.apache.commons.lang3.StringEscapeUtils;

import t3.utils.parser.IfStmtContext;
import t3.utils.parser.ScriptLexer;

/** The parts of a db.collection.find(...) chain, as source text. */
final class FindCall {
    private static final Set<String> CURSOR_MODIFIERS = Set.of("sort", "skip", "limit", "projection", "pretty");

    String database;
    String collection;
    String filter = "{}";
    String projection = "";
    String sort;
    Integer skip;
    Integer limit;

    static FindCall of(String text) {
        List<Token> tokens = codeTokens(text);
        FindCall call = new FindCall();
        int[] pos = {0};
        if (!call.target(tokens, pos) || !call.find(tokens, pos, text)) {
            return null;
        }
        while (pos[0] < tokens.size()) {
            if (!call.modifier(tokens, pos, text)) {
                return null;
            }
        }
        return call;
    }

    /** The collection that the text starts with, or null when it starts with none. */
    static FindCall target(String text) {
        FindCall call = new FindCall();
        return call.target(codeTokens(text), new int[] {0}) ? call : null;
    }

    private static List<Token> codeTokens(String text) {
        ScriptLexer lexer = new ScriptLexer(CharStreams.fromString(text));
        lexer.removeErrorListener(ConsoleErrorListener.INSTANCE);
        List<Token> tokens = new ArrayList<>();
        for (Token t : lexer.getAllTokens()) {
            if (Statement.isCode(t)) {
                tokens.add(t);
            }
        }
        return tokens;
    }

    /** db.name, db["name"], db.getCollection("name"), optionally after db.getSiblingDB("x"). */
    private boolean target(List<Token> t, int[] pos) {
        if (!is(t, pos[0], ScriptLexer.IDENTIFIER, "db")) {
            return false;
        }
        pos[0]++;
        if (is(t, pos[0], ScriptLexer.DOT, null)
                && (is(t, pos[0] + 1, ScriptLexer.IDENTIFIER, "getSiblingDB")
                        || is(t, pos[0] + 1, ScriptLexer.IDENTIFIER, "getSisterDB"))) {
            String name = stringArgument(t, pos[0] + 2);
            if (name == null) {
                return false;
            }
            database = name;
            pos[0] += 5;
        }
        if (is(t, pos[0], ScriptLexer.DOT, null) && is(t, pos[0] + 1, ScriptLexer.IDENTIFIER, "getCollection")) {
            collection = stringArgument(t, pos[0] + 2);
            pos[0] += 5;
        } else if (is(t, pos[0], ScriptLexer.DOT, null) && is(t, pos[0] + 1, ScriptLexer.IDENTIFIER, null)
                && !is(t, pos[0] + 2, ScriptLexer.LPAREN, null)) {
            // db.name( is a call of a database method, not a collection.
            collection = t.get(pos[0] + 1).getText();
            pos[0] += 2;
        } else if (is(t, pos[0], ScriptLexer.LBRACKET, null) && is(t, pos[0] + 1, ScriptLexer.STRING, null)
                && is(t, pos[0] + 2, ScriptLexer.RBRACKET, null)) {
            collection = unquote(t.get(pos[0] + 1).getText());
            pos[0] += 3;
        }
        return collection != null;
    }

    private boolean find(List<Token> t, int[] pos, String text) {
        if (!is(t, pos[0], ScriptLexer.DOT, null) || !is(t, pos[0] + 1, ScriptLexer.IDENTIFIER, "find")) {
            return false;
        }
        pos[0] += 2;
        List<String> args = arguments(t, pos, text);
        if (args == null || args.size() > 2) {
            return false;
        }
        if (!args.isEmpty() && !args.get(0).isEmpty()) {
            filter = args.get(0);
        }
        if (args.size() > 1) {
            projection = args.get(1);
        }
        return true;
    }

    private boolean modifier(List<Token> t, int[] pos, String text) {
        if (!is(t, pos[0], ScriptLexer.DOT, null) || !is(t, pos[0] + 1, ScriptLexer.IDENTIFIER, null)
                || !CURSOR_MODIFIERS.contains(t.get(pos[0] + 1).getText())) {
            return false;
        }
        String name = t.get(pos[0] + 1).getText();
        pos[0] += 2;
        List<String> args = arguments(t, pos, text);
        if (args == null) {
            return false;
        }
        String arg = args.isEmpty() ? "" : args.get(0);
        try {
            switch (name) {
            case "sort":
                sort = arg;
                break;
            case "projection":
                projection = arg;
                break;
            case "skip":
                skip = Integer.valueOf(arg.trim());
                break;
            case "limit":
                limit = Integer.valueOf(arg.trim());
                break;
            default:
                break;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /** The source text of each argument of the call whose "(" is at pos; pos moves past ")". */
    private static List<String> arguments(List<Token> t, int[] pos, String text) {
        if (!is(t, pos[0], ScriptLexer.LPAREN, null)) {
            return null;
        }
        List<String> args = new ArrayList<>();
        int depth = 0;
        int argStart = t.get(pos[0]).getStopIndex() + 1;
        for (int i = pos[0]; i < t.size(); i++) {
            int type = t.get(i).getType();
            if (type == ScriptLexer.LPAREN || type == ScriptLexer.LBRACE || type == ScriptLexer.LBRACKET) {
                depth++;
            } else if (type == ScriptLexer.RPAREN || type == ScriptLexer.RBRACE || type == ScriptLexer.RBRACKET) {
                depth--;
            }
            if (depth == 0) {
                String last = text.substring(argStart, t.get(i).getStartIndex()).trim();
                if (!last.isEmpty() || !args.isEmpty()) {
                    args.add(last);
                }
                pos[0] = i + 1;
                return args;
            }
            if (depth == 1 && type == ScriptLexer.COMMA) {
                args.add(text.substring(argStart, t.get(i).getStartIndex()).trim());
                argStart = t.get(i).getStopIndex() + 1;
            }
        }
        return null;
    }

    private static String stringArgument(List<Token> t, int i) {
        if (is(t, i, ScriptLexer.LPAREN, null) && is(t, i + 1, ScriptLexer.STRING, null)
                && is(t, i + 2, ScriptLexer.RPAREN, null)) {
            return unquote(t.get(i + 1).getText());
        }
        return null;
    }

    private static boolean is(List<Token> t, int i, int type, String text) {
        return i < t.size() && t.get(i).getType() == type && (text == null || text.equals(t.get(i).getText()));
    }

    private static String unquote(String literal) {
        return StringEscapeUtils.unescapeEcmaScript(literal.substring(1, literal.length() - 1));
    }

    /** The source text of a statement. */
    static String textOf(IfStmtContext context) {
        Token start = context.getStart();
        Token stop = context.getStop();
        if (start == null || stop == null || stop.getStopIndex() < start.getStartIndex()) {
            return "";
        }
        return start.getInputStream().getText(Interval.of(start.getStartIndex(), stop.getStopIndex()));
    }
}
