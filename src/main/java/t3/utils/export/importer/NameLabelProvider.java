/*
 * Label provider for RowRef rows that shows the name of each row's value. A row that is not
 * enabled is drawn in the page's disabledForeground; any other row keeps the inherited colour.
 */
package t3.utils.export.importer;

import org.eclipse.swt.graphics.Color;

import t3.utils.table.ExpandableLabelProvider;

class NameLabelProvider extends ExpandableLabelProvider {

    final ExportDialog page;

    NameLabelProvider(ExportDialog page) {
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
        return item.getValue().name;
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
