/*
 * Label provider for RowRef rows that shows each row's description. A row that is not enabled is
 * drawn in the page's disabledForeground; any other row keeps the colour inherited from
 * ExpandableLabelProvider.
 */
package t3.utils.export.importer;

import org.eclipse.swt.graphics.Color;

import t3.utils.table.ExpandableLabelProvider;

class ForegroundLabelProvider extends ExpandableLabelProvider {

    final ExportDialog page;

    ForegroundLabelProvider(ExportDialog page) {
        this.page = page;
    }

    public Color colorFor(RowRef item) {
        Color c = super.getForeground(item);
        if (!item.isEnabled()) {
            c = page.disabledForeground;
        }
        return c;
    }

    public String labelText(RowRef item) {
        return item.getDescription();
    }

    @Override
    public Color getForeground(Object element) {
        return colorFor((RowRef) element);
    }

    @Override
    public String getText(Object element) {
        return labelText((RowRef) element);
    }
}
