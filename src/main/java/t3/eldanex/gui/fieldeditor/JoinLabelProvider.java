package t3.eldanex.gui.fieldeditor;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.migration.DatasetEntry;
import t3.utils.migration.DatasetSource;
import t3.utils.migration.QuerySource;
import t3.utils.migration.TableSource;

/**
 * "Joined on" column of the unused dataset list: what the picked dataset is joined from, the rows
 * of a table or the result of a query, under the field name it gets.
 */
class JoinLabelProvider extends ColumnLabelProvider {
    final UnusedDatasetPicker panel;

    JoinLabelProvider(UnusedDatasetPicker panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object element) {
        DatasetSource source = ((DatasetEntry) element).getSource();
        if (source instanceof TableSource) {
            return "Rows of " + ((TableSource) source).getTitle() + " as " + source.getName();
        } else if (source instanceof QuerySource) {
            return "Query result as " + source.getName();
        }
        return source.getName();
    }
}
