package t3.eldanex.mongodb.gui.querybuilder;

import java.util.Collections;
import java.util.Map;

import t3.eldanex.mongodb.querybuilder.Editable;
import t3.eldanex.mongodb.querybuilder.SchemaHolder;

/**
 * The callbacks of the builder's sort section: edits notify the sort handler.
 */
class SortListener implements Editable {
	final QueryBuilder builder;

	SortListener(QueryBuilder queryBuilder) {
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
		builder.sortEditor.refreshItems();
	}

	@Override
	public void clearValue() {
		builder.notifySortChanged();
	}

	@Override
	public void reset() {
		builder.resizeContent();
	}

	/**
	 * Only a drag of a sort field makes the sort section paint its drop lines.
	 */
	@Override
	public void setDragging(boolean dragging) {
		builder.schemaHolder = dragging ? SchemaHolder.SORT_MEMBER : null;
	}

	@Override
	public boolean isValid() {
		return builder.schemaHolder == SchemaHolder.SORT_MEMBER;
	}

	@Override
	public String[] getFieldNames() {
		return builder.fieldNames;
	}

	@Override
	public String[] getOperators() {
		return builder.arrayFieldNames;
	}

	@Override
	public Map getProperties() {
		return Collections.emptyMap();
	}
}
