/*
 * Labels an ImportEntry row by its source's display name; the tooltip adds the target as
 * database.collection and the insertion mode, separated by blank lines.
 */
package t3.utils.export.importer;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ImportEntryLabelProvider extends ColumnLabelProvider
{

	@Override
	public String getText(Object element)
	{
		ImportEntry entry = (ImportEntry)element;
		return entry.getSource().getDisplayName();
	}

	@Override
	public String getToolTipText(Object element)
	{
		ImportEntry entry = (ImportEntry)element;
		return entry.getSource().getDisplayName()
				+ "\n\nImport in '" + entry.getDatabaseName() + "."
				+ entry.getTargetCollection()
				+ "'\n\nInsertion mode: " + entry.getInsertionMode();
	}

}
