package t3.utils.model.coloring;

import t3.utils.model.FieldValue;

/**
 * Decides which column values the field editor shows highlighted.
 */
@FunctionalInterface
public interface ColorMatcher {

    boolean matches(FieldValue value);
}
