package t3.utils.export.importer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits the "Import as" name of a node of the restore collection tree and tells the tree's
 * listeners about the change.
 */
class ImportAsEditingSupport extends EditingSupport {
  final CollectionTreeComposite owner;
  private final CellEditor editor;

  ImportAsEditingSupport(final CollectionTreeComposite owner) {
    super(owner.viewer);
    this.owner = owner;
    this.editor = new TextCellEditor((Composite) owner.viewer.getControl());
  }

  @Override
  protected CellEditor getCellEditor(final Object element) {
    return editor;
  }

  @Override
  protected boolean canEdit(final Object element) {
    return element instanceof ImportNode;
  }

  @Override
  protected Object getValue(final Object element) {
    return ((ImportNode) element).getName();
  }

  @Override
  protected void setValue(final Object element, final Object value) {
    final String name = (String) value;
    if (name == null || name.isBlank()) {
      return;
    }
    final ImportNode node = (ImportNode) element;
    node.setName(name.trim());
    owner.viewer.update(node, null);
    owner.listeners.forEach(listener -> listener.nodeDataChanged(node));
  }
}
