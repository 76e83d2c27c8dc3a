/*
 * Column label provider for pipeline stages that labels each stage by its name; it also keeps the
 * page and parent it passes to its superclass.
 */
package app.utils;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aggregation.PipelineStage;

/**
 * Labels each pipeline stage by its name
 */
class ContextLabelProvider extends ColumnLabelProvider2 {

	final Composite parent;
	final ArchiveSourcePage context;

	ContextLabelProvider(ArchiveSourcePage context, Composite parent) {
		super(context, parent);
		this.context = context;
		this.parent = parent;
	}

	@Override
	public String getLabel(PipelineStage node) {
		return node.getStageName();
	}

}
