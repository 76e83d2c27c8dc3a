package t3.utils.mongo.operators;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Text helpers for the shell completion: the value of a parsed argument and the test for names
 * that can follow a dot.
 */
final class ShellText {

    private ShellText() {
    }

    /**
     * The source text of a parse-tree node, unquoted when it is a string literal, cut to at most
     * maxLength characters; null gives an empty text.
     */
    static String textOf(ParseTree tree, int maxLength) {
        if (tree == null) return "";
        String text = tree.getText();
        if (text.length() >= 2 && (text.charAt(0) == '"' || text.charAt(0) == '\'') && text.charAt(text.length() - 1) == text.charAt(0)) {
            text = unescape(text.substring(1, text.length() - 1));
        }
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /**
     * Whether the text is a JavaScript identifier, usable after a dot as in db.orders.
     */
    static boolean isIdentifierName(String text) {
        if (text == null || text.isEmpty() || !Character.isJavaIdentifierStart(text.charAt(0))) return false;
        for (int i = 1; i < text.length(); i++) {
            if (!Character.isJavaIdentifierPart(text.charAt(i))) return false;
        }
        return true;
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char e = text.charAt(++i);
                out.append(switch (e) {
                    case 'n' -> '\n';
                    case 't' -> '\t';
                    case 'r' -> '\r';
                    default -> e;
                });
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
