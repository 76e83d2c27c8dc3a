package t3.utils.sqlquery;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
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
    private final Set aggregates = new LinkedHashSet();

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

    public Document getHavingFilter() {
        return havingFilter;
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

    /**
     * Adds an aggregate of the select list or ORDER BY to the grouping and gives the field that
     * holds its result.
     */
    public String addAggregate(ArchiveSourcePage aggregate) {
        aggregates.add(aggregate);
        return new ConnectionNode(aggregate).getOutputPath();
    }

    /**
     * Whether the query groups its documents: it has GROUP BY fields or aggregates.
     */
    public boolean isGrouped() {
        return !groupByFields.isEmpty() || !aggregates.isEmpty() || !havingAggregates.isEmpty();
    }

    /**
     * The $group stage, with the GROUP BY fields as _id and one accumulator for each aggregate of
     * the select list, ORDER BY and HAVING, and a $project that brings the GROUP BY fields out of
     * _id under their own paths, where HAVING, ORDER BY and the select list find them.
     */
    public List<Document> getGroupStages() {
        Document id = new Document();
        Document project = new Document("_id", 0);
        for (Identifier field : (Set<Identifier>)groupByFields) {
            String key = field.getPath().replace('.', '_');
            id.put(key, "$" + field.getPath());
            project.put(field.getPath(), "$_id." + key);
        }
        Document group = new Document("_id", id.isEmpty() ? null : id);
        Set all = new LinkedHashSet(aggregates);
        all.addAll(havingAggregates);
        for (ArchiveSourcePage aggregate : (Set<ArchiveSourcePage>)all) {
            String path = new ConnectionNode(aggregate).getOutputPath();
            group.put(path, aggregate.toDocument());
            project.put(path, 1);
        }
        return List.of(new Document("$group", group), new Document("$project", project));
    }
}
