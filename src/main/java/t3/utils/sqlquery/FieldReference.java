/*
 * Keys for criteria maps: the factories wrap an operator name, an identifier or an aggregate in
 * the matching key type, and each subclass implements apply.
 */
package t3.utils.sqlquery;

public abstract class FieldReference {
    abstract void apply(BaseNode v, Expression s);

    public static FieldReference ofName(String operator) {
        return new OperatorKey(operator);
    }

    public static FieldReference ofIdentifier(Identifier identifier) {
        return new IdentifierKey(identifier);
    }

    public static FieldReference ofAggregate(ArchiveSourcePage aggregate) {
        return new ConnectionNode(aggregate);
    }
}
