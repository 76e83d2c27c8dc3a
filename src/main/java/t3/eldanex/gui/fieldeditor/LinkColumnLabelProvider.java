/*
 * Renders the first column of the unused-dataset table: a link icon on every row and text
 * describing where the DatasetEntry's data comes from.
 */
package t3.eldanex.gui.fieldeditor;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.utils.TextUtils;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.migration.DatasetEntry;
import t3.utils.migration.DatasetSource;
import t3.utils.migration.QuerySource;
import t3.utils.migration.TableSource;

class LinkColumnLabelProvider extends ColumnLabelProvider {
    final UnusedDatasetPicker panel;

    LinkColumnLabelProvider(UnusedDatasetPicker panel) {
        this.panel = panel;
    }

    @Override
    public Image getImage(Object element) {
        return IconFactory.getImage(IconName.Link);
    }

    @Override
    public String getText(Object element) {
        DatasetEntry item = (DatasetEntry) element;
        DatasetSource ds = item.getSource();

        // Tables show their title and queries their SQL passed through TextUtils.normalize; any
        // other source kind, or a null source, falls through to an empty string.
        if (ds instanceof TableSource) {
            return ((TableSource) ds).getTitle();
        } else if (ds instanceof QuerySource) {
            return TextUtils.normalize(((QuerySource) ds).getSql());
        }

        return "";
    }
}
