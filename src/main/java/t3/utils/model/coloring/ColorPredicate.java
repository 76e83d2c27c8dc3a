package t3.utils.model.coloring;

import t3.utils.model.FieldValue;
import t3.utils.model.Relation;

/**
 * Decides which relations and column values the field editor shows highlighted.
 */
public interface ColorPredicate {

    boolean matchesRelation(Relation.Table table);

    boolean matchesPrimitive(FieldValue value);
}
