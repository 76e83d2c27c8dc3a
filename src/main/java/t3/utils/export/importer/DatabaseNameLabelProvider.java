package t3.utils.export.importer;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label of the "Target Database" column of the JSON import table.
 */
class DatabaseNameLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        return ((ImportEntry) element).getDatabaseName();
    }

    @Override
    public String getToolTipText(Object element) {
        return "Will be inserted in database '" + ((ImportEntry) element).getDatabaseName() + "'"
                + "\n\nDouble-click to change";
    }
}
