package t3.utils.jsoneditor;

/**
 * Reads the text of a field name as the query builder's combos hold it: a double- or
 * single-quoted JSON string with its escapes, or a bare name taken as it stands.
 */
public class JsonParser2 {

    /**
     * The string value of the text; throws where the text is blank or a quoted string is not
     * closed or holds a bad escape.
     */
    public String parse(String text) throws JsonValidationException {
        String s = text == null ? "" : text.strip();
        if (s.isEmpty()) throw new JsonValidationException("No name given", 1, 1, 0);
        char quote = s.charAt(0);
        if (quote != '"' && quote != '\'') return s;

        StringBuilder value = new StringBuilder();
        for (int i = 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == quote) {
                if (i != s.length() - 1) throw error("Text after the closing quote", i + 1);
                return value.toString();
            }
            if (c != '\\') {
                value.append(c);
                continue;
            }
            if (++i >= s.length()) break;
            char e = s.charAt(i);
            switch (e) {
                case 'n': value.append('\n'); break;
                case 'r': value.append('\r'); break;
                case 't': value.append('\t'); break;
                case 'b': value.append('\b'); break;
                case 'f': value.append('\f'); break;
                case 'u':
                    if (i + 4 >= s.length()) throw error("Bad unicode escape", i);
                    try {
                        value.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    } catch (NumberFormatException ex) {
                        throw error("Bad unicode escape", i);
                    }
                    i += 4;
                    break;
                default: value.append(e);
            }
        }
        throw error("Unterminated string", s.length());
    }

    private static JsonValidationException error(String message, int offset) {
        return new JsonValidationException(message, 1, offset + 1, offset);
    }
}
