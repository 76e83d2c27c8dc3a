package t3.utils.jsoneditor;

/**
 * The JSON escape sequences of characters that have no short form such as \n.
 */
final class JsonEscapes {

    private JsonEscapes() {
    }

    /** The character as a \\uXXXX escape. */
    static char[] escapeChar(char c) {
        return String.format("\\u%04x", (int) c).toCharArray();
    }
}
