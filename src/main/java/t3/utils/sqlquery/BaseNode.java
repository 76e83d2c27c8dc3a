package t3.utils.sqlquery;

/**
 * Visitor over translated SQL expressions: each expression and field reference dispatches to
 * the method for its kind.
 */
public abstract class BaseNode {
    abstract void visitCriteria(QueryCriteria criteria);

    abstract void visitArray(StateMap array);

    abstract void visitConstant(Constant constant);

    abstract void visitIdentifier(Identifier identifier);

    abstract void visitAggregate(ArchiveSourcePage aggregate);

    abstract void visitWildcard(WildcardField wildcard);

    abstract void visitOperatorKey(OperatorKey key, Expression operand);

    abstract void visitIdentifierKey(IdentifierKey key, Expression operand);

    abstract void visitAggregateKey(ConnectionNode key, Expression operand);
}
