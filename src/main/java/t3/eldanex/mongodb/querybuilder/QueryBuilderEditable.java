/*
 * Adapts the query builder to the Editable callbacks. Edits mark the builder changed and rerun its
 * query, resets resize the content, and clears announce a projection change. The dragging flag
 * lives in the builder's schemaHolder, which isValid tests.
 */
package t3.eldanex.mongodb.querybuilder;

import java.util.Collections;
import java.util.Map;
import t3.eldanex.mongodb.gui.querybuilder.QueryBuilder;

public class QueryBuilderEditable implements Editable
{
    final QueryBuilder builder;

    public QueryBuilderEditable(QueryBuilder queryBuilder) { builder = queryBuilder; }

    @Override
    public void beginEdit() {
        builder.notifyChanged();
        builder.runQueryAction.run();
    }
    @Override public void refreshDisplay() { }
    @Override public void clearValue() { builder.notifyProjectionChanged(); }
    @Override public void reset() { builder.resizeContent(); }
    /**
     * Set to null when dragging stops, so isValid then reports false.
     */
    @Override public void setDragging(boolean dragging) { builder.schemaHolder = dragging ? SchemaHolder.PROJECTION_MEMBER : null; }
    @Override public boolean isValid() { return builder.schemaHolder == SchemaHolder.PROJECTION_MEMBER; }
    @Override public String[] getFieldNames() { return builder.fieldNames; }
    @Override public String[] getOperators() { return builder.arrayFieldNames; }
    @Override public Map getProperties() { return Collections.emptyMap(); }
}
