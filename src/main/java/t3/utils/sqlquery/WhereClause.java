/*
 * Translates a WHERE condition into the query's filter by visiting the expression tree, and
 * requires the result to be a Document. Identifiers used as values are emitted as field paths and
 * set the query's field-comparison flag.
 */
package t3.utils.sqlquery;

import org.apache.commons.lang3.NotImplementedException;
import org.bson.Document;

public class WhereClause extends ClauseVisitor {
    @Override
    protected String getClauseName() {
        return "WHERE";
    }

    public WhereClause(SqlQuery q) {
        super(q);
    }

    public void setCondition(Expression c) {
        c.accept(this);
        Object result = getResult();
        if (!(result instanceof Document))
            throw new IllegalArgumentException(getClauseName() + " clause must have produced a document");
        getQuery().setFilter((Document)result);
    }

    @Override
    void visitConstant(Constant arg) {
        // At depth 0 the constant is the whole condition, and only a HistoryMode constant may
        // stand alone there.
        if (getDepth() == 0 && !(arg instanceof HistoryMode))
            throw new IllegalArgumentException(getClauseName() + " clause must be an expression or a JSON object, not a constant value");
        emit(arg.getValue());
    }

    @Override
    void visitIdentifier(Identifier arg) {
        if (getDepth() == 0)
            throw new IllegalArgumentException(getClauseName() + " clause may not be just an identifier");
        if (arg != null) {
            // Sets the query's field-comparison flag because the value here is another field
            // rather than a literal.
            getQuery().setFieldComparison(true);
            emit(arg.getPath());
        } else {
            throw new NotImplementedException(getClauseName() + " clause does not currently support comparison with " + arg);
        }
    }

    @Override
    void visitOperatorKey(OperatorKey lhs, Expression arg) {
        emit(lhs.getOperator());
    }

    @Override
    void visitIdentifierKey(IdentifierKey operator, Expression arg) {
        checkIdentifier(operator.getIdentifier());
        emit(operator.getFieldPath());
    }
}
