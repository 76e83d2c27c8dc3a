package app.utils;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aggregation.PipelineStage;

/**
 * Column label provider for the pipeline stages of an {@link ArchiveSourcePage}; subclasses say
 * how a stage is labelled.
 */
public abstract class ColumnLabelProvider2 extends ColumnLabelProvider {

    public ColumnLabelProvider2(ArchiveSourcePage page, Composite parent) {
    }

    public abstract String getLabel(PipelineStage node);

    @Override
    public String getText(Object element) {
        return element instanceof PipelineStage stage ? getLabel(stage) : super.getText(element);
    }
}
