package t3.utils.sqlquery;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.NotImplementedException;

public class JoinClause extends ClauseVisitor {
    /**
     * Replaced at the start of each addJoin call, so each join receives only its own fields.
     */
    private Set joinFields = new HashSet();

    @Override
    protected String getClauseName() {
        return "JOIN";
    }

    public JoinClause(SqlQuery q) {
        super(q);
    }

    public void addJoin(OptionsPage join) {
        this.joinFields = new HashSet();
        QueryCriteria c = join.getOnCriteria();
        // Only CROSS may omit ON. A CROSS JOIN with no ON gets an empty field set.
        if (c == null) {
            if (join.getJoinType() != JoinType.CROSS)
                throw new IllegalArgumentException(join.getJoinType() + " JOIN requires an ON expression");
        } else {
            c.accept(this);
        }
        join.setJoinFields(this.joinFields);
    }

    @Override
    void visitConstant(Constant arg) {
        // Constants, and any operator other than $eq, reject the ON clause.
        fail();
    }

    @Override
    void visitIdentifier(Identifier arg) {
        // Identifiers on either side of the comparison are collected as join fields.
        this.joinFields.add(arg);
    }

    @Override
    void visitOperatorKey(OperatorKey lhs, Expression arg) {
        if (!lhs.getOperator().equals("$eq"))
            fail();
    }

    @Override
    void visitIdentifierKey(IdentifierKey operator, Expression arg) {
        this.joinFields.add(operator.getIdentifier());
    }

    private void fail() {
        throw new NotImplementedException(
                getClauseName() + " clause currently supports only a single field comparison, e.g. " + "ON t1.a = t2.b");
    }
}
