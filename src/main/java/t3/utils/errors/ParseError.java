package t3.utils.errors;

/**
 * A text that could not be parsed, with the offset in the text where parsing failed.
 */
public class ParseError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final int offset;

    public ParseError(String message, int offset) {
        super(message);
        this.offset = offset;
    }

    /** The character offset of the error, counted from the start of the parsed text. */
    public int getOffset() {
        return offset;
    }
}
