package t3.utils.mongo.operators;

import java.util.List;

import org.antlr.v4.runtime.Token;

import t3.utils.parser.ScriptLexer;

/**
 * Tells where in an object-literal argument the caret stands, from a CallSite's argument tokens.
 */
final class ObjectLiteralUtils {

    private ObjectLiteralUtils() {
    }

    /**
     * Whether the caret is at a key of an object literal, as in find({ a| }) or find({ a: 1, | }).
     */
    static boolean isElementObjectLiteralKey(List<?> args) {
        if (!insideObject(args)) return false;
        int type = last(args).getType();
        return type == ScriptLexer.LBRACE || type == ScriptLexer.COMMA;
    }

    /**
     * Whether the caret is at a value of an object literal or an element of an array inside one,
     * as in aggregate([{ $group: { _id: | } }]).
     */
    static boolean isElementObjectLiteralField(List<?> args) {
        if (args.size() < 2) return false;
        int type = last(args).getType();
        Token innermost = (Token) args.get(args.size() - 2);
        return (innermost.getType() == ScriptLexer.LBRACE && type == ScriptLexer.COLON)
                || (innermost.getType() == ScriptLexer.LBRACKET && args.size() > 2
                        && (type == ScriptLexer.LBRACKET || type == ScriptLexer.COMMA));
    }

    private static boolean insideObject(List<?> args) {
        return args.size() >= 2 && ((Token) args.get(args.size() - 2)).getType() == ScriptLexer.LBRACE;
    }

    private static Token last(List<?> args) {
        return (Token) args.get(args.size() - 1);
    }
}
