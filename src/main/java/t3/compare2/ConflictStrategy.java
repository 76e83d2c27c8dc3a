package t3.compare2;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Starts dragging a database or collection of the source tree, to drop it on the target tree.
 */
class ConflictStrategy extends DragSourceAdapter {

  final ComparisonTab view;

  ConflictStrategy(ComparisonTab view) {
    this.view = view;
  }

  @Override
  public void dragStart(DragSourceEvent event) {
    view.onDragStart(event);
  }

}
