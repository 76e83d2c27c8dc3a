package t3.eldanex.mongodb.gui.querybuilder;

import java.util.Map;

import t3.eldanex.mongodb.querybuilder.Editable;
import t3.eldanex.mongodb.querybuilder.SchemaHolder;

/**
 * The callbacks of the builder's query section: edits notify the query handler, and the field
 * names of the loaded documents feed the proposals.
 */
class QueryBuilderListener implements Editable {
	final QueryBuilder builder;

	QueryBuilderListener(QueryBuilder queryBuilder) {
		builder = queryBuilder;
	}

	/**
	 * Notifies the handlers and then runs the query.
	 */
	@Override
	public void beginEdit() {
		builder.notifyChanged();
		builder.runQueryAction.run();
	}

	@Override
	public void refreshDisplay() {
		builder.queryEditor.onUpdate();
	}

	@Override
	public void clearValue() {
		builder.notifyQueryChanged();
	}

	@Override
	public void reset() {
		builder.resizeContent();
	}

	/**
	 * Only a drag of a query member makes the query section paint its drop lines.
	 */
	@Override
	public void setDragging(boolean dragging) {
		builder.schemaHolder = dragging ? SchemaHolder.QUERY_MEMBER : null;
	}

	@Override
	public boolean isValid() {
		return builder.schemaHolder == SchemaHolder.QUERY_MEMBER;
	}

	@Override
	public String[] getFieldNames() {
		return builder.fieldNames;
	}

	@Override
	public String[] getOperators() {
		return builder.arrayFieldNames;
	}

	/**
	 * The field paths found under each array, for the proposals inside an elemMatch group.
	 */
	@Override
	public Map getProperties() {
		return builder.fieldPathMap;
	}
}
