/*
 * Abstract column label provider whose static helper looks up a field type's icon in the shared
 * TreeTypeIcons instance.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.utils.document.FieldType;

public abstract class BaseLabelProvider extends ColumnLabelProvider {
    public static Image imageFor(final FieldType fieldType) {
        return TreeTypeIcons.getInstance().getImage(fieldType);
    }
}
