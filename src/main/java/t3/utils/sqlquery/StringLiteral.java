package t3.utils.sqlquery;

/**
 * A string constant, written in double quotes.
 */
public class StringLiteral extends Constant {

    public StringLiteral(String value) {
        super(value);
    }

    @Override
    public String toString() {
        return "\"" + getValue() + "\"";
    }
}
