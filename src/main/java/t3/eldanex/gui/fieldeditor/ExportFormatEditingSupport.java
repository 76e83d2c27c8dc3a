/*
 * Lets a table cell choose a DataItem's export format from all ExportFormat constants, each
 * labelled by its long description.
 */
package t3.eldanex.gui.fieldeditor;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.export.ExportFormat;
import t3.utils.migration.DataItem;
import t3.utils.widgets.ChoiceEditingSupport;

class ExportFormatEditingSupport extends ChoiceEditingSupport<ExportFormat> {
    final MigrationTab owner;
    final MigrationAction action;

    ExportFormatEditingSupport(MigrationTab owner, ColumnViewer viewer, MigrationAction action) {
        super(viewer);
        this.owner = owner;
        this.action = action;
    }

    @Override
    protected String describeFormat(ExportFormat elem) {
        return elem.toLongDescription();
    }

    @Override
    protected ExportFormat getFormat(Object element) {
        return ((DataItem) element).getExportFormat();
    }

    /**
     * Stores the format on the item, then refreshes the viewer so the row shows the new value, and
     * updates the panel state after the change.
     */
    @Override
    protected void setFormat(Object element, ExportFormat value) {
        ((DataItem) element).setExportFormat(value);
        owner.panel.treeViewer.refresh();
        owner.panel.updateState();
    }

    /**
     * The choice list is the same for every element; the element argument is ignored.
     */
    @Override
    protected ExportFormat[] getFormats(Object element) {
        return ExportFormat.values();
    }
}
