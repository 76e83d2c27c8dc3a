package t3.utils.sqlquery;

import java.util.List;

/**
 * Criteria of one operator over an array of terms, e.g. { $and: [ ... ] }.
 */
public class LogicalCriteria extends QueryCriteria {
    final String operator;
    private final StateMap operands;

    public LogicalCriteria(String operator, StateMap operands) {
        this.operator = operator;
        this.operands = operands;
        put3(FieldReference.ofName(operator), operands);
    }

    public List<QueryCriteria> getOperands() {
        return (List<QueryCriteria>)operands.getValue();
    }
}
