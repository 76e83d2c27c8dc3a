/*
 * JFace drop adapter that reorders pipeline stages by drag and drop. drop records the index of the
 * stage under the pointer before the base class runs performDrop. performDrop reads the dragged
 * stage's index from the String payload and asks the composite to move it.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

class StageDropAdapter extends ViewerDropAdapter {
    /**
     * -1 means no stage target has been recorded, in which case performDrop declines the drop.
     */
    private int dropIndex = -1;

    final AggregationView view;


    StageDropAdapter(AggregationView view, Viewer viewer) {
        super(viewer);
        this.view = view;
    }

    @Override
    public void drop(DropTargetEvent event) {
        Object target = determineTarget(event);

        if (target != null && target instanceof PipelineStage)
            dropIndex = ((PipelineStage) target).getIndex();

        super.drop(event);
    }

    public boolean performDrop(Object dragItems) {

        if (dropIndex == -1 || dragItems == null || !(dragItems instanceof String))
            return false;

        // The payload is expected to be a decimal stage index; text that is not a number makes
        // parseInt throw.
        int sourceIndex = Integer.parseInt((String) dragItems);

        // When the target lies before the source, the target index is lowered by one; dragging
        // index 4 onto index 2 calls moveStage(4, 1).
        if (dropIndex < sourceIndex)
            dropIndex--;
        
        view.composite.moveStage(sourceIndex, dropIndex);

        return true;
    }


    public boolean validateDrop(Object target, int op, TransferData type) {
        // Drops are accepted only onto stages and only while the view's dropEnabled flag is set.
        return view.dropEnabled && target != null && target instanceof PipelineStage;
    }
}
