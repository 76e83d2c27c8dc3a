/*
 * Supplies the Name column's icon, text and tooltip. Bookmarkable items show their own icon.
 * Connection rows show a 20×16 swatch of their stored color, when one exists, overlaid with an
 * icon chosen by the row's state. Tooltips for rows backed by an ItemRecord come from the owning
 * tree's tooltip provider, and text is a MenuBuilder's name or blank.
 */
package app.utils.connman;

import java.util.function.Function;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.model.ItemRecord;
import app.sharing.invite.ResourceAdapter;
import app.sharing.BookmarkableItem;
import app.sharing.ConnectionItem;
import app.sharing.ConnectionNode;
import app.sharing.DefaultingNodeFuture;
import app.sharing.MenuBuilder;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.gui.ImageLoader;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

class ConnectionLabelProvider extends FunctionLabelProvider {

  final AbstractConnectionTree owner;

  ConnectionLabelProvider(AbstractConnectionTree owner, Function function) {
    super(owner, function);
    this.owner = owner;
  }

  @Override
  public String getToolTipText(Object element) {
    if (element instanceof ConnectionItem node) {
      ResourceAdapter resource = node.getResource();
      if (resource instanceof ItemRecord itemRecord) {
        return owner.tooltipProvider.getTooltip(itemRecord);
      }
    }
    return super.getToolTipText(element);
  }

  @Override
  public Image getImage(Object element) {
    // Checked before ConnectionItem, so an element that is both gets its bookmark icon.
    if (element instanceof BookmarkableItem item) {
      return IconFactory.getImage(item.getIcon());
    }
    if (element instanceof ConnectionItem connection) {
      Color color =
          ColorPreferenceStore.getOrCreate(connection.getSettings().getProperties()).getColor();
      Image swatch = null;
      if (color != null) {
        swatch = ImageLoader.createSwatch(color, 20, 16);
      }
      // Checked first, so an editable connection gets the group icon even when it is also
      // read-only.
      if (connection.isEditable()) {
        return ImageLoader.overlay(
            swatch, IconFactory.getImage(IconName.ConnectionManagerTreeGroup));
      }
      // The lock icon needs both the edition feature and a ConnectionNode whose settings are
      // read-only.
      if (AppInfo.hasFeature(EditionFeature.READ_ONLY_LOCK)
          && connection instanceof ConnectionNode
          && ((ConnectionNode) connection).getConnectionSettings().isReadOnly()) {
        return ImageLoader.overlay(
            swatch, IconFactory.getImage(IconName.OpenConnectionsTreeConnectionLock));
      }
      // All remaining rows: the SQL connection icon for a DefaultingNodeFuture, the plain
      // connection icon otherwise.
      return ImageLoader.overlay(
          swatch,
          connection instanceof DefaultingNodeFuture
              ? IconFactory.getImage(IconName.OpenConnectionsTreeSQLConnection)
              : IconFactory.getImage(
                  IconName.OpenConnectionsTreeConnection));
    }
    return super.getImage(element);
  }

  @Override
  public String getText(Object element) {
    return element instanceof MenuBuilder ? ((MenuBuilder) element).getName() : "";
  }
}
