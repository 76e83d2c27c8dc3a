/*
 * Describes the document node for an aggregation stage tab. It reports a fixed type name and
 * format version. When asked to open a tab, it builds an AggregationStageTab bound to this node
 * and the given arguments. The map constructor passes stored node data on to DocumentNode.
 */
package t3.eldanex.gui.aggregation;

import java.util.Map;

import t3.utils.config.ArgumentMap;
import t3.utils.document.DocumentNode;
import t3.utils.document.DocumentTab;

public class AggregationStageTabType extends DocumentNode {
/*******************************************************************************
 * Global attributes
 ******************************************************************************/
    private static final String EDITOR_WEIGHT_KEY = "editorWeight";

    private static final String RESULTS_WEIGHT_KEY = "resultsWeight";

    private static final String INPUT_WEIGHT_KEY = "inputWeight";

    private static final String OUTPUT_WEIGHT_KEY = "outputWeight";

    private static final String EXPAND_STATE_KEY = "expandState";

    private static final String RESULTS_SECTION_EXPAND_STATE_KEY = "resultsSectionExpandState";

    private static final String HORIZONTAL_RESULTS_SPLIT_KEY = "horizontalResultsSplit";

    public AggregationStageTabType() {
    }

    public AggregationStageTabType(final Map map) {
        super(map);
    }

    @Override
    public int getVersion() {
        // Format version reported next to the type name below; it is 1 for every node of this
        // type.
        return 1;
    }

    @Override
    public String getType() {
        return "AggregationStageTab";
    }

    public AggregationStageTab createTab(final ArgumentMap args) {
        return new AggregationStageTab(this, args);
    }

    @Override
    public DocumentTab openTab(final ArgumentMap args) {
        // openTab delegates to createTab, so callers that need the concrete AggregationStageTab
        // type can call createTab directly.
        return this.createTab(args);
    }
}
