package t3.utils.export.importer;

import org.eclipse.jface.viewers.ICheckStateProvider;

import app.utils.ToggleState;

/**
 * Check marks of the restore collection tree: a node is checked unless unchecked, and grayed
 * while only some of its collections are checked.
 */
class CheckStateProvider implements ICheckStateProvider {

  final CollectionTreeComposite owner;

  CheckStateProvider(final CollectionTreeComposite owner) {
    this.owner = owner;
  }

  @Override
  public boolean isChecked(final Object element) {
    return ((ImportNode) element).getState().toBoolean();
  }

  @Override
  public boolean isGrayed(final Object element) {
    return ((ImportNode) element).getState() == ToggleState.PARTIAL;
  }
}
