package app.veltavio.tosql;

/**
 * The kinds of column a converted BSON value can take; each kind sends a value visitor to the visit
 * method of that kind.
 */
public enum SqlType {
    LONG, DECIMAL_STRING, INTEGER, DOUBLE, DATE, TIMESTAMP, BINARY, BOOLEAN, STRING;

    public Object accept(ValueVisitor visitor) {
        switch (this) {
        case LONG:
            return visitor.visitLong();
        case DECIMAL_STRING:
            return visitor.visitDecimalString();
        case INTEGER:
            return visitor.visitInteger();
        case DOUBLE:
            return visitor.visitDouble();
        case DATE:
            return visitor.visitDate();
        case TIMESTAMP:
            return visitor.visitTimestamp();
        case BINARY:
            return visitor.visitBinary();
        case BOOLEAN:
            return visitor.visitBoolean();
        default:
            return visitor.visitString();
        }
    }
}
