package t3.utils.tabs.queries.common.panes;

import java.time.Instant;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aggregation.AggregationHistoryItem;
import t3.eldanex.gui.bookmark.OpenTarget;

/**
 * Editor of an aggregation query in the new-query dialog.
 */
public class AggregationEditorPane extends QueryEditorPane {

    public AggregationEditorPane(Composite area, AggregationHistoryItem template) {
        super(area, "Aggregation script:", template.getQueryText());
    }

    @Override
    public OpenTarget createTarget() {
        return new AggregationHistoryItem(getEditorText(), Instant.now()).createDefault();
    }
}
