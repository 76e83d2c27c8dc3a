package t3.utils.mongo.operators;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;

import t3.utils.mongo.shell.completion.CallKind;
import t3.utils.parser.ArgumentsContext;
import t3.utils.parser.NamedFunctionContext;
import t3.utils.parser.ScriptLexer;

/**
 * What the script looks like at the caret, for completion: whether the caret is in code, a
 * comment or an open string, the expression component being typed (as in db.orders.fi), the
 * call whose arguments hold the caret, and the statement's first and last tokens.
 */
public class AuthSettings {
    private final NoteTreeView completionKind;
    private final NodeContentProvider component;
    private final CallSite callSite;
    private final Token currentToken;
    private final Token lastToken;
    private final boolean strictContext;

    private AuthSettings(NoteTreeView completionKind, NodeContentProvider component, CallSite callSite,
            Token currentToken, Token lastToken, boolean strictContext) {
        this.completionKind = completionKind;
        this.component = component;
        this.callSite = callSite;
        this.currentToken = currentToken;
        this.lastToken = lastToken;
        this.strictContext = strictContext;
    }

    /**
     * Analyses the tokens of a parsed script around the caret offset.
     */
    public static AuthSettings forCursor(ParserRuleContext root, CommonTokenStream tokens, int offset) {
        tokens.fill();
        List<Token> all = tokens.getTokens();
        Scanner scanner = new Scanner(root, all, offset);
        return scanner.analyse();
    }

    public NoteTreeView getCompletionKind() {
        return completionKind;
    }

    /** The component at the caret, or null where none can be completed. */
    public NodeContentProvider getComponent() {
        return component;
    }

    /** The innermost call or index access whose brackets hold the caret, or null. */
    public CallSite getCallSite() {
        return callSite;
    }

    /** The first token of the statement at the caret, on the caret's line. */
    public Token getCurrentToken() {
        return currentToken;
    }

    /** The last token that starts before the caret. */
    public Token getLastToken() {
        return lastToken;
    }

    /** Whether the caret is inside an object literal, where names are keys. */
    public boolean isStrictContext() {
        return strictContext;
    }

    /**
     * Walks the default-channel tokens that start before the caret.
     */
    private static final class Scanner {
        private final ParserRuleContext root;
        private final List<Token> code = new ArrayList<>();
        private final int offset;
        private Token atCaret;

        Scanner(ParserRuleContext root, List<Token> all, int offset) {
            this.root = root;
            this.offset = offset;
            for (Token token : all) {
                if (token.getType() == Token.EOF) break;
                if (token.getStartIndex() < offset && token.getStopIndex() + 1 >= offset) {
                    atCaret = token;
                }
                if (token.getChannel() == Token.DEFAULT_CHANNEL && token.getStartIndex() < offset) {
                    code.add(token);
                }
            }
        }

        AuthSettings analyse() {
            NoteTreeView kind = kindAtCaret();
            if (kind != NoteTreeView.Code) {
                return new AuthSettings(kind, null, null, null, null, false);
            }

            int last = code.size() - 1;
            Token lastToken = last >= 0 ? code.get(last) : null;
            NodeContentProvider component = null;
            boolean touching = lastToken != null && lastToken.getStopIndex() + 1 >= offset && isName(lastToken);
            if (touching) {
                component = chainEndingAt(last);
            } else if (lastToken != null && isDot(lastToken) && lastToken.getStopIndex() + 1 == offset) {
                component = new DetailHeader("", offset, chainEndingAt(last - 1));
            } else if (lastToken == null || isSeparator(lastToken) || lastToken.getStopIndex() + 1 < offset) {
                component = new DetailHeader("", offset, null);
            }

            int componentStart = touching ? startOfChain(last) : last + 1;
            List<Object> openers = new ArrayList<>();
            CallSite callSite = callSite(componentStart, openers);
            boolean strict = !openers.isEmpty() && ((Token) openers.get(openers.size() - 1)).getType() == ScriptLexer.LBRACE;
            return new AuthSettings(kind, component, callSite, statementStart(), lastToken, strict);
        }

        private NoteTreeView kindAtCaret() {
            if (atCaret == null) return NoteTreeView.Code;
            String text = atCaret.getText();
            switch (atCaret.getType()) {
                case ScriptLexer.SL_COMMENT:
                    return NoteTreeView.SingleLineComment;
                case ScriptLexer.ML_COMMENT:
                    // The caret right after the closing */ is back in code.
                    return atCaret.getStopIndex() + 1 == offset && text.endsWith("*/") ? NoteTreeView.Code : NoteTreeView.MultiLineComment;
                case ScriptLexer.STRING:
                case ScriptLexer.UNEXPECTED:
                    if (text.isEmpty() || (text.charAt(0) != '"' && text.charAt(0) != '\'')) return NoteTreeView.Code;
                    char quote = text.charAt(0);
                    boolean closed = text.length() > 1 && text.charAt(text.length() - 1) == quote && text.charAt(text.length() - 2) != '\\';
                    if (closed && atCaret.getStopIndex() + 1 == offset) return NoteTreeView.Code;
                    return quote == '"' ? NoteTreeView.UnterminatedDoubleQuoteStringLiteral : NoteTreeView.UnterminatedSingleQuoteStringLiteral;
                default:
                    return NoteTreeView.Code;
            }
        }

        /**
         * The index of the first token of the member chain that ends at index end, as in
         * db.getCollection("a").find.
         */
        private int startOfChain(int end) {
            int i = end;
            while (i >= 0) {
                Token token = code.get(i);
                if (token.getType() == ScriptLexer.RPAREN || token.getType() == ScriptLexer.RBRACKET) {
                    int open = matchingOpen(i);
                    if (open <= 0) return i + 1;
                    i = open - 1;
                    continue;
                }
                if (!isName(token)) return i + 1;
                if (i > 0 && isDot(code.get(i - 1))) {
                    i -= 2;
                } else {
                    return i;
                }
            }
            return 0;
        }

        /**
         * The components of the member chain ending at index end, linked from the first one.
         */
        private NodeContentProvider chainEndingAt(int end) {
            if (end < 0) return null;
            int start = startOfChain(end);
            if (start > end) return null;
            NodeContentProvider node = null;
            int i = start;
            while (i <= end) {
                Token name = code.get(i);
                if (!isName(name)) return node;
                int next = i + 1;
                if (next <= end && code.get(next).getType() == ScriptLexer.LPAREN) {
                    int close = matchingClose(next, end);
                    node = new FunctionCallNode(name.getText(), name.getStartIndex(), node, arguments(code.get(next)));
                    i = close + 1;
                } else if (next <= end && code.get(next).getType() == ScriptLexer.LBRACKET) {
                    int close = matchingClose(next, end);
                    node = new KerberosLinkListener(name.getText(), name.getStartIndex(), node, index(code.get(next)));
                    i = close + 1;
                } else {
                    node = new DetailHeader(name.getText(), name.getStartIndex(), node);
                    i = next;
                }
                // Step over the dot to the next component.
                if (i <= end && isDot(code.get(i))) i++;
            }
            return node;
        }

        /**
         * The innermost unclosed ( or [ before index before; the unclosed { and [ inside it are
         * collected into openers, followed by the token just before the component.
         */
        private CallSite callSite(int before, List<Object> openers) {
            int depth = 0;
            LinkedList<Object> inner = new LinkedList<>();
            for (int i = before - 1; i >= 0; i--) {
                int type = code.get(i).getType();
                if (type == ScriptLexer.RPAREN || type == ScriptLexer.RBRACKET || type == ScriptLexer.RBRACE) {
                    depth++;
                } else if (type == ScriptLexer.LPAREN || type == ScriptLexer.LBRACKET || type == ScriptLexer.LBRACE) {
                    if (depth > 0) {
                        depth--;
                        continue;
                    }
                    boolean callBracket = i > 0 && (type == ScriptLexer.LPAREN || type == ScriptLexer.LBRACKET) && isName(code.get(i - 1));
                    if (!callBracket) {
                        inner.addFirst(code.get(i));
                        continue;
                    }
                    openers.addAll(inner);
                    if (before > 0) openers.add(code.get(before - 1));
                    if (type == ScriptLexer.LPAREN) {
                        return new CallSite(CallKind.FunctionCall, openCall(i), openers);
                    }
                    return new CallSite(CallKind.IndexAccess, chainEndingAt(i - 1), openers);
                } else if (type == ScriptLexer.SEMI && depth == 0) {
                    break;
                }
            }
            openers.addAll(inner);
            return null;
        }

        /**
         * The called component of a call whose closing parenthesis is not typed yet, as find in
         * db.c.find({ a|.
         */
        private NodeContentProvider openCall(int lparen) {
            Token name = code.get(lparen - 1);
            NodeContentProvider parent = lparen >= 3 && isDot(code.get(lparen - 2)) ? chainEndingAt(lparen - 3) : null;
            return new FunctionCallNode(name.getText(), name.getStartIndex(), parent, arguments(code.get(lparen)));
        }

        private Token statementStart() {
            if (code.isEmpty()) return null;
            Token last = code.get(code.size() - 1);
            Token first = last;
            for (int i = code.size() - 1; i >= 0; i--) {
                Token token = code.get(i);
                if (token.getType() == ScriptLexer.SEMI || token.getLine() != last.getLine()) break;
                first = token;
            }
            return first;
        }

        private int matchingOpen(int close) {
            int depth = 0;
            for (int i = close; i >= 0; i--) {
                int type = code.get(i).getType();
                if (type == ScriptLexer.RPAREN || type == ScriptLexer.RBRACKET || type == ScriptLexer.RBRACE) depth++;
                else if (type == ScriptLexer.LPAREN || type == ScriptLexer.LBRACKET || type == ScriptLexer.LBRACE) depth--;
                if (depth == 0) return i;
            }
            return -1;
        }

        private int matchingClose(int open, int limit) {
            int depth = 0;
            for (int i = open; i <= limit; i++) {
                int type = code.get(i).getType();
                if (type == ScriptLexer.LPAREN || type == ScriptLexer.LBRACKET || type == ScriptLexer.LBRACE) depth++;
                else if (type == ScriptLexer.RPAREN || type == ScriptLexer.RBRACKET || type == ScriptLexer.RBRACE) depth--;
                if (depth == 0) return i;
            }
            return limit;
        }

        private ArgumentsContext arguments(Token open) {
            ArgumentsContext found = find(root, ArgumentsContext.class, open);
            return found != null ? found : new ArgumentsContext(null, -1);
        }

        private NamedFunctionContext index(Token open) {
            NamedFunctionContext found = find(root, NamedFunctionContext.class, open);
            return found != null ? found : new NamedFunctionContext(null, -1);
        }

        /**
         * The parse-tree node of the given class that starts at the bracket token or right after
         * it.
         */
        private static <T extends ParserRuleContext> T find(ParseTree tree, Class<T> type, Token open) {
            if (tree == null) return null;
            if (type.isInstance(tree)) {
                Token start = ((ParserRuleContext) tree).getStart();
                if (start != null && (start.getTokenIndex() == open.getTokenIndex() || start.getStartIndex() == open.getStopIndex() + 1)) {
                    return type.cast(tree);
                }
            }
            for (int i = 0; i < tree.getChildCount(); i++) {
                T found = find(tree.getChild(i), type, open);
                if (found != null) return found;
            }
            return null;
        }

        private static boolean isName(Token token) {
            int type = token.getType();
            return type == ScriptLexer.IDENTIFIER || (type >= ScriptLexer.BREAK && type <= ScriptLexer.AWAIT)
                    || type == ScriptLexer.NULL || type == ScriptLexer.BOOLEAN;
        }

        private static boolean isDot(Token token) {
            return token.getType() == ScriptLexer.DOT || token.getType() == ScriptLexer.QUESTION_DOT;
        }

        private static boolean isSeparator(Token token) {
            switch (token.getType()) {
                case ScriptLexer.LBRACE, ScriptLexer.LPAREN, ScriptLexer.LBRACKET, ScriptLexer.COMMA, ScriptLexer.COLON,
                        ScriptLexer.SEMI, ScriptLexer.ASSIGN:
                    return true;
                default:
                    return false;
            }
        }
    }
}
