/*
 * Extends the comparison settings with the two SWT tree items a comparison came from and a color
 * taken from a shared rotating list. The first constructor builds both collection configs from the
 * CollectionNode stored as each item's data. The second copies the configs it is given, and the
 * third rebuilds settings from another ComparisonConfig with no tree items. isValid needs both
 * items, so rows from the third constructor are never valid, and neither are rows from the second
 * built with a null item.
 */
package app.diff.rows;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.TreeItem;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldMatchList;
import app.compare.FieldMode;
import t3.utils.tree.CollectionNode;

public class TreeComparisonRow extends ComparisonConfig {

    private final TreeItem leftItem;
    private final TreeItem rightItem;
    /**
     * Null when no color was assigned: always in the third constructor, and in the second when
     * either item is null.
     */
    private Color color;

    public TreeComparisonRow(TreeItem leftItem, String lFilter, String lSort,
                             TreeItem rightItem, String rFilter, String rSort,
                             boolean matchOnIdToggle, FieldMatchList matchFields, FieldMode fieldMode,
                             FieldMatchList fieldsToCompare, FieldMatchList fieldsToIgnore, List<Color> colors) {
        // Each item's data must be a CollectionNode, or the cast throws ClassCastException.
        super(
                new CollectionConfig(((CollectionNode) leftItem.getData()).getConnection().getId(),
                        ((CollectionNode) leftItem.getData()).getDatabaseName(),
                        ((CollectionNode) leftItem.getData()).getName(), lFilter, lSort),
                new CollectionConfig(((CollectionNode) rightItem.getData()).getConnection().getId(),
                        ((CollectionNode) rightItem.getData()).getDatabaseName(),
                        ((CollectionNode) rightItem.getData()).getName(), rFilter, rSort),
                matchOnIdToggle,
                matchFields,
                fieldMode,
                fieldsToCompare,
                fieldsToIgnore);
        this.leftItem = leftItem;
        this.rightItem = rightItem;
        // The colors list must not be empty, or get(0) throws.
        this.color = colors.get(0);
        // Rotating by 1 moves the last element to the front of the caller's list: from [A, B, C]
        // this row gets A and the list becomes [C, A, B], so the next row takes C.
        Collections.rotate(colors, 1);  //just set next color
    }

    public TreeComparisonRow(TreeItem leftItem, CollectionConfig leftCollection,
                             TreeItem rightItem, CollectionConfig rightCollection,
                             boolean matchOnIdToggle, FieldMatchList matchFields, FieldMode fieldMode, FieldMatchList fieldsToCompare,
                             FieldMatchList fieldsToIgnore,
                             int batchSize,
                             boolean numbersEqual, boolean compareFloatsWithTolerance, double floatComparisonTolerance, List<Color> colors, boolean treatNullAsMissing) {
        // Configs are copied, so later edits to the passed-in configs do not reach this row.
        super(leftCollection.copy(), rightCollection.copy(), matchOnIdToggle, matchFields, fieldMode, fieldsToCompare,
                fieldsToIgnore, batchSize, numbersEqual, compareFloatsWithTolerance, floatComparisonTolerance, treatNullAsMissing);
        this.leftItem = leftItem;
        this.rightItem = rightItem;

        if (this.leftItem != null && this.rightItem != null) {
            this.color = colors.get(0);
            Collections.rotate(colors, 1);  //just set next color
        }
    }


    /**
     * Passes the other object's configs on without calling copy, unlike the second constructor.
     */
    public TreeComparisonRow(ComparisonConfig copy) {
        super(copy.getSourceConfig(), copy.getTargetConfig(), copy.isMatchOnId(), copy.getMatchFields(),
                copy.getCompareMode(), copy.getComparisonFields(), copy.getIgnoredFields(),
                copy.getBatchSize(), copy.isNumbersEqual(),
                copy.isCompareFloatsWithTolerance(), copy.getFloatComparisonTolerance(), copy.isTreatNullAsMissing());
        this.leftItem = null;
        this.rightItem = null;
    }

    public TreeItem getLeftItem() {
        return leftItem;
    }

    public TreeItem getRightItem() {
        return rightItem;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public boolean isValid() {
        return leftItem != null && rightItem != null;
    }
}
