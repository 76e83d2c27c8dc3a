package t3.utils.sqlquery;

/**
 * A node of a translated SQL expression holding its value (a map, list, name or constant); a
 * ClauseVisitor walks it to build the MongoDB document.
 */
public abstract class Expression {
    private final Object value;

    protected Expression(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public abstract void accept(BaseNode node);

    public static boolean isIdentifier(Expression expr) {
        return expr instanceof Identifier;
    }

    public static boolean isAggregate(Expression expr) {
        return expr instanceof ArchiveSourcePage;
    }

    /**
     * Only identifiers and aggregates refer to data elements.
     */
    public static boolean isDataReference(Expression expr) {
        return isIdentifier(expr) || isAggregate(expr);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o == null || o.getClass() != getClass())
            return false;
        Object other = ((Expression)o).value;
        return value == null ? other == null : value.equals(other);
    }

    @Override
    public int hashCode() {
        return getClass().hashCode() * 31 + (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
