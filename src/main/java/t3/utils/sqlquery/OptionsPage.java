package t3.utils.sqlquery;

import java.util.Set;

/**
 * One JOIN of a query: its type, its ON condition (none for CROSS) and the fields that the
 * condition joins on.
 */
public class OptionsPage {
    private final JoinType joinType;
    private final QueryCriteria onCriteria;
    private Set joinFields;

    public OptionsPage(JoinType joinType, QueryCriteria onCriteria) {
        this.joinType = joinType;
        this.onCriteria = onCriteria;
    }

    public JoinType getJoinType() {
        return joinType;
    }

    public QueryCriteria getOnCriteria() {
        return onCriteria;
    }

    public Set getJoinFields() {
        return joinFields;
    }

    public void setJoinFields(Set joinFields) {
        this.joinFields = joinFields;
    }
}
