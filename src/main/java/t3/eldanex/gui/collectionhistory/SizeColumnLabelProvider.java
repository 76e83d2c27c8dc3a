/*
 * Column label showing a row's total record size as readable byte text via
 * TextUtils.formatByteSize, reading only the element's ConflictRow record.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.TextUtils;

class SizeColumnLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        return TextUtils.formatByteSize(((ConflictRow) element).record.getTotalSize());
    }
    
    SizeColumnLabelProvider(CollectionViewer viewer) {
        this.viewer = viewer;
    }

    final CollectionViewer viewer;
    
}
