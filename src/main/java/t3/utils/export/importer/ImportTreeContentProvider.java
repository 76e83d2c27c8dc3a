package t3.utils.export.importer;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Content of the restore collection tree: the input collection holds the database nodes, each
 * database node its collection nodes.
 */
class ImportTreeContentProvider implements ITreeContentProvider {

  @Override
  public Object[] getElements(final Object inputElement) {
    if (inputElement instanceof Collection) {
      return ((Collection<?>) inputElement).toArray();
    }
    return getChildren(inputElement);
  }

  @Override
  public Object[] getChildren(final Object parentElement) {
    if (parentElement instanceof ImportNode) {
      return ((ImportNode) parentElement).getChildren().toArray();
    }
    return new Object[0];
  }

  @Override
  public Object getParent(final Object element) {
    return element instanceof ImportNode ? ((ImportNode) element).getParent() : null;
  }

  @Override
  public boolean hasChildren(final Object element) {
    return element instanceof ImportNode && !((ImportNode) element).getChildren().isEmpty();
  }
}
