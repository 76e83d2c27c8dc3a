package t3.utils.export.importer;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * The "Import as" column of the restore collection tree: the name a database or collection is
 * restored under.
 */
class ImportAsLabelProvider extends ColumnLabelProvider {

  @Override
  public String getText(final Object element) {
    return ((ImportNode) element).getName();
  }

  @Override
  public String getToolTipText(final Object element) {
    final ImportNode node = (ImportNode) element;
    return "Will be imported as '" + node.getName() + "'\n\nDouble-click to change";
  }
}
