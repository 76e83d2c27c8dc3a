/*
 * Translates a HAVING condition into a filter document by visiting the expression tree, then
 * stores on the query the filter, the aggregates it uses and the grouped fields it references.
 * Keys may be operators, GROUP BY fields or aggregates. Values may only be constants, because
 * identifier and aggregate values throw as not implemented.
 */
package t3.utils.sqlquery;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.NotImplementedException;
import org.bson.Document;

public class HavingClause extends ClauseVisitor {
    @Override
    protected String getClauseName() {
        return "HAVING";
    }

    /**
     * Both sets grow with each visited key and are never cleared, so repeated setCondition calls
     * on one instance accumulate entries.
     */
    Set aggregates = new HashSet();
    Set groupFields = new HashSet();

    public HavingClause(SqlQuery q) {
        super(q);
    }

    public void setCondition(Expression c) {
        c.accept(this);
        Object result = getResult();
        if (!(result instanceof Document))
            throw new IllegalArgumentException(getClauseName() + " clause must have produced a document");
        getQuery().setHavingFilter((Document)result);
        getQuery().setHavingAggregates(this.aggregates);
        getQuery().setHavingFields(this.groupFields);
    }

    @Override
    void visitConstant(Constant arg) {
        // Depth 0 means this node is the whole condition, so a constant is allowed only when
        // nested as a comparison value.
        if (getDepth() == 0)
            throw new IllegalArgumentException(getClauseName() + " clause may not be just a constant value");
        emit(arg.getValue());
    }

    @Override
    void visitIdentifier(Identifier arg) {
        if (getDepth() == 0)
            throw new IllegalArgumentException(getClauseName() + " clause may not be just an identifier");
        throw new NotImplementedException(getClauseName() + " clause does not currently support comparison with " + arg);
    }

    @Override
    void visitAggregate(ArchiveSourcePage arg) {
        if (getDepth() == 0)
            throw new IllegalArgumentException(getClauseName() + " clause may not be just an aggregate");
        throw new NotImplementedException(getClauseName() + " clause does not currently support comparison with " + arg);
    }

    @Override
    void visitOperatorKey(OperatorKey arg, Expression s) {
        emit(arg.getOperator());
    }

    @Override
    void visitIdentifierKey(IdentifierKey arg, Expression s) {
        Identifier identifier = arg.getIdentifier();
        checkIdentifier(identifier);
        requireGroupBy(identifier);
        this.groupFields.add(identifier);
        emit(arg.getFieldPath());
    }

    @Override
    void visitAggregateKey(ConnectionNode arg, Expression s) {
        ArchiveSourcePage aggregate = arg.getAggregate();
        checkAggregate(aggregate);
        this.aggregates.add(aggregate);
        emit(arg.getOutputPath());
    }

    private void requireGroupBy(Identifier identifier) {
        // A field is accepted if some GROUP BY field equals it or covers it, as Identifier.covers
        // decides. Otherwise the error reports that the field must be in GROUP BY.
        for (Identifier field : (Set<Identifier>) getQuery().getGroupByFields()) {
            if (field.equals(identifier) || field.covers(identifier))
                return; 
        } 
        throw new IllegalArgumentException(identifier + " must be present in GROUP BY");
    }
}
