package t3.utils.sqlquery;

import java.util.HashSet;
import java.util.Set;

import org.bson.Document;

/**
 * The parts of an SQL query translated for MongoDB, filled in clause by clause.
 */
public class SqlQuery {
    private Document filter;
    private boolean fieldComparison;
    private Set groupByFields = new HashSet();
    private Document havingFilter;
    private Set havingAggregates = new HashSet();
    private Set havingFields = new HashSet();

    public Document getFilter() {
        return filter;
    }

    public void setFilter(Document filter) {
        this.filter = filter;
    }

    /**
     * Set when the filter compares a field with another field.
     */
    public void setFieldComparison(boolean fieldComparison) {
        this.fieldComparison = fieldComparison;
    }

    public Set getGroupByFields() {
        return groupByFields;
    }

    public void setGroupByFields(Set groupByFields) {
        this.groupByFields = groupByFields;
    }

    public void setHavingFilter(Document havingFilter) {
        this.havingFilter = havingFilter;
    }

    public void setHavingAggregates(Set havingAggregates) {
        this.havingAggregates = havingAggregates;
    }

    public void setHavingFields(Set havingFields) {
        this.havingFields = havingFields;
    }
}
