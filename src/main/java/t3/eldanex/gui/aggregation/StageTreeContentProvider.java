/*
 * Supplies a JFace tree viewer with pipeline stages: the input array gives the top-level elements,
 * and each PipelineStage's getChildren list gives its subtree.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the pipeline stage tree.
 */
public class StageTreeContentProvider implements ITreeContentProvider {
    @Override
    public Object[] getElements(Object input) {
        // Any input that is not an Object array, null included, gives an empty tree.
        return input instanceof Object[] ? (Object[]) input : new Object[0];
    }

    @Override
    public Object[] getChildren(Object element) {
        if (element instanceof PipelineStage)
            return ((PipelineStage) element).getChildren().toArray();

        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        // Parents are not tracked, so looking up the parent of any node always gives null.
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // Anything that is not a PipelineStage, or a stage with an empty child list, shows no
        // expand control.
        return element instanceof PipelineStage && ((PipelineStage) element).getChildren().isEmpty() == false;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
