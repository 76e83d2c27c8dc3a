package t3.utils.jsoneditor;

import java.util.function.Consumer;

/**
 * A JSON text that does not parse, with the 1-based line and column and the character offset where
 * parsing stopped, so that editors can put the caret there.
 */
public class JsonValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int line;

    private final int column;

    private final int offset;

    public JsonValidationException(String message, int line, int column, int offset) {
        super(message);
        this.line = line;
        this.column = column;
        this.offset = offset;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public int getOffset() {
        return offset;
    }

    public int getPosition() {
        return offset;
    }

    /**
     * Reports the error to the handler of the query part that failed. The parsers do not record
     * which part of a find query they read, so the error goes to the search criteria handler.
     */
    public void handle(Consumer<JsonValidationException> query, Consumer<JsonValidationException> projection,
            Consumer<JsonValidationException> sort) {
        query.accept(this);
    }
}
