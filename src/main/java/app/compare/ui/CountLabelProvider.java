/*
 * Supplies column text for compare rows: the size of a FieldDiff's source side, such as "3" for
 * three entries, and empty text for anything else.
 */
package app.compare.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.compare.FieldDiff;

class CountLabelProvider extends ColumnLabelProvider {
	final CompareTable table;
	
	CountLabelProvider(CompareTable compareTable) {
		table = compareTable;
	}
	
	@Override
	public String getText(Object element) {
		if (element instanceof FieldDiff) {
			return "" + ((FieldDiff) element).getSourceSide().size();
		}
		return "";
	}
}
