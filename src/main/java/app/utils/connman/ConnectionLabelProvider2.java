/*
 * Supplies the name column's icon and text. Connections get an icon that shows a lock only when
 * the edition has the read-only lock feature and the connection is read-only. Any other element
 * gets the server icon. The text is a CollectionNames element's name, or empty for any other
 * element.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

class ConnectionLabelProvider2 extends ColumnLabelProvider {
    final ConnectionCheckboxTable owner;

    ConnectionLabelProvider2(ConnectionCheckboxTable t) {
        this.owner = t;
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof MongoConnectionInfo) {
            boolean showLock = AppInfo.hasFeature(EditionFeature.READ_ONLY_LOCK) && ((MongoConnectionInfo) element).isReadOnly();
            return ConnectionIcons.iconFor(showLock);
        }
        return IconFactory.getImage(IconName.Server);
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof CollectionNames)) {
            return "";
        }
        return ((CollectionNames) element).getName();
    }
}
