/*
 * Supplies the icon and styled text for each UnitTabHolder row from its unit's data source. The
 * text is the source's styled label, and the icon switches to a broken-link image when the
 * connection manager no longer has the source's connection id.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import app.utils.connman.ConnectionManager;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.ImageLabelProvider;

class NodeLabelProvider extends ImageLabelProvider {

    final ReschemaView owner;

    NodeLabelProvider(ReschemaView owner) {
        this.owner = owner;
    }

    @Override
    public Image getImage(Object ob) {
        var uth = (UnitTabHolder) ob;
        var id = uth.getUnit()
                    .getSource()
                    .getConnectionId();
        // While the connection still exists, the base class chooses the image.
        return !ConnectionManager.getInstance().hasConnection(id)
            ? IconFactory.getImage(IconName.LinkBreak)
            : super.getImage(ob);
    }

    @Override
    public StyledString getStyledText(Object ob) {
        var uth = (UnitTabHolder) ob;
        return uth.getUnit()
                  .getSource()
                  .getStyledLabel();
    }
}
