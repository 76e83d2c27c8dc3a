package t3.utils.sqlquery;

/**
 * An expression that may know its negated form, so that NOT can be applied without a $not.
 */
public interface Negatable {
    QueryCriteria negate();

    default boolean canNegate() {
        return negate() != null;
    }
}
