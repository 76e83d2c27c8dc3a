/*
 * Column label for a row's deleted-document count.
 */
package t3.eldanex.gui.collectionhistory;

import java.text.NumberFormat;
import java.util.Locale;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.TextUtils;

class KerberosLinkListener extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        long size = ((ConflictRow)element).record.getCount();
        // US grouping turns 1234 into 1,234 whatever the user's locale; the noun form depends on
        // whether the count is exactly one.
        return "Deleted " + NumberFormat.getNumberInstance(Locale.US).format(size) + " " +
                TextUtils.pluralize("document", size==1);
    }
    
    KerberosLinkListener(CollectionViewer viewer) {
        this.viewer = viewer;
    }

    final CollectionViewer viewer;

}
