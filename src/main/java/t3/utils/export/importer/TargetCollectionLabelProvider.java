/*
 * Column label showing each import entry's target collection, with a tooltip naming that
 * collection.
 */
package t3.utils.export.importer;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class TargetCollectionLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        ImportEntry entry = (ImportEntry) element;
        return entry.getTargetCollection();
    }

    @Override
    public String getToolTipText(Object element) {
        ImportEntry rie = (ImportEntry) element;
        // Example: target 'orders' gives "Will be inserted in collection 'orders'", then a blank
        // line and the double-click hint.
        return "Will be inserted in collection '" + rie.getTargetCollection() + "'"
                + "\n\nDouble-click to change";
    }
}
