/*
 * Wraps a table's content provider so that its elements are filtered by the filter field. It then
 * reports the visible and total counts in the owner's count label.
 */
package app.utils.gui;

import org.eclipse.jface.viewers.IStructuredContentProvider;

class FilteredContentProvider extends ContextMenuOwner {
    final FilterableTableComposite owner;

    FilteredContentProvider(FilterableTableComposite owner, FilterTextField m_filterText, IStructuredContentProvider contentProvider) {
        super(m_filterText, contentProvider);
        this.owner = owner;
    }

    @Override
    protected Object[] filterElements(Object[] objects) {
        // Counts before filtering, with null input counting as 0; 12 elements filtered down to 3
        // shows "Showing 3 of 12".
        int unfiltered = objects != null ? objects.length : 0;
        objects = super.filterElements(objects);
        this.owner.countLabel.setText("Showing " + objects.length + " of " + unfiltered);
        // Relayout so the label is resized for its new text.
        this.owner.layout(true, true);
        return objects;
    }
}
