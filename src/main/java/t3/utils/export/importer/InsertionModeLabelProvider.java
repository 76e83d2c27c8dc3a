package t3.utils.export.importer;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label of the "Insertion mode" column of the JSON import table.
 */
class InsertionModeLabelProvider extends ColumnLabelProvider
{
	@Override
	public String getText(Object element)
	{
		return ((ImportEntry)element).getInsertionMode();
	}

	@Override
	public String getToolTipText(Object element)
	{
		return "Insertion mode: " + ((ImportEntry)element).getInsertionMode()
				+ "\n\nDouble-click to change";
	}
}
