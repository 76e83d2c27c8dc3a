package t3.utils.sqlquery;

import java.util.Map;

import org.bson.Document;

/**
 * A constant value of an SQL expression.
 */
public class Constant extends Expression {

    protected Constant(Object value) {
        super(value);
    }

    /**
     * Wraps a value in the constant kind that fits it: null, a JSON object or a string.
     */
    public static Constant of(Object value) {
        if (value == null)
            return NullValue.NULL_VALUE;
        if (value instanceof Map)
            return new HistoryMode(value instanceof Document ? (Document)value : new Document((Map<String, Object>)value));
        if (value instanceof String)
            return new StringLiteral((String)value);
        return new Constant(value);
    }

    @Override
    public void accept(BaseNode node) {
        node.visitConstant(this);
    }
}
