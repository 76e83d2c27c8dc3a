package t3.eldanex.gui.fieldeditor;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.migration.DatasetEntry;

/**
 * Alias column of the unused dataset list: the name under which the dataset is joined.
 */
class AliasLabelProvider extends ColumnLabelProvider {
    final UnusedDatasetPicker panel;

    AliasLabelProvider(UnusedDatasetPicker panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object element) {
        return ((DatasetEntry) element).getSource().getName();
    }
}
