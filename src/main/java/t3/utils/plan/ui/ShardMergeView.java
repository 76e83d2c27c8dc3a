package t3.utils.plan.ui;

import t3.utils.plan.ui.views.ContentView;

/**
 * View of a shard merge stage, serving as both its content view and its panel.
 */
public class ShardMergeView implements ContentView, StagePanel {
}
