/*
 * SQL NULL as a constant whose value is null, shared through the NULL_VALUE singleton.
 */
package t3.utils.sqlquery;

public class NullValue extends Constant {
    public static final NullValue NULL_VALUE = new NullValue();

    protected NullValue() {
        super(null);
    }

    @Override
    public String toString() {
        return "null (NULL)";
    }
}
