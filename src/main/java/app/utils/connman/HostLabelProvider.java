package app.utils.connman;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * Shows a sharded cluster host of the connection dialog as host:port with a server icon.
 */
class HostLabelProvider extends LabelProvider {

    final ConnectionDialog owner;

    HostLabelProvider(ConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return element == null ? "" : element.toString();
    }

    @Override
    public Image getImage(Object element) {
        return IconFactory.getImage(IconName.Server);
    }
}
