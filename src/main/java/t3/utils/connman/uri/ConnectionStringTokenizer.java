package t3.utils.connman.uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the options of a connection string (the part after '?') into its "key=value" tokens, as
 * they are written in the string. An "&amp;" inside a value is an escaped '&', not a separator.
 */
public class ConnectionStringTokenizer {
    private static final String ESCAPED_AMPERSAND = "&amp;";

    private final String uri;

    public ConnectionStringTokenizer(String uri) {
        this.uri = uri == null ? "" : uri;
    }

    public List<String> tokens() {
        List<String> tokens = new ArrayList<>();
        int start = uri.indexOf('?');
        if (start < 0) {
            return tokens;
        }
        StringBuilder token = new StringBuilder();
        for (int i = start + 1; i < uri.length(); i++) {
            char c = uri.charAt(i);
            if (c == '&' && !uri.startsWith(ESCAPED_AMPERSAND, i)) {
                addToken(tokens, token);
            } else {
                token.append(c);
            }
        }
        addToken(tokens, token);
        return tokens;
    }

    private static void addToken(List<String> tokens, StringBuilder token) {
        if (token.length() > 0) {
            tokens.add(token.toString());
            token.setLength(0);
        }
    }
}
