package t3.compare2;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

/**
 * Takes a source database or collection dropped on the target tree and pairs it for comparison.
 */
class ApplyScope extends ViewerDropAdapter {

  final ComparisonTab view;

  ApplyScope(ComparisonTab view, TreeViewer targetTree) {
    super(targetTree);
    this.view = view;
  }

  @Override
  public boolean validateDrop(Object target, int operation, TransferData transferType) {
    return view.validateDrop(target, operation, transferType) != null;
  }

  @Override
  public boolean performDrop(Object data) {
    return view.performDrop(getCurrentTarget(), data);
  }

}
