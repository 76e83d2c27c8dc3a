package t3.utils.sqlquery;

/**
 * A criteria key that names a MongoDB operator, such as $eq or $and.
 */
class OperatorKey extends FieldReference {
    private final String operator;

    OperatorKey(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    @Override
    void apply(BaseNode v, Expression s) {
        v.visitOperatorKey(this, s);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OperatorKey && operator.equals(((OperatorKey)o).operator);
    }

    @Override
    public int hashCode() {
        return operator.hashCode();
    }

    @Override
    public String toString() {
        return operator;
    }
}
