package t3.utils.tree;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.TextUtils;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.tree.folders.CollectionContainer;
import t3.utils.tree.folders.FolderNode;

/**
 * Labels the connection tree's nodes in picker trees: the node's name with its alias, its colour,
 * and the icon of its kind.
 */
public class TreeNodeLabelProvider extends LabelProvider implements IStyledLabelProvider, IColorProvider {

    @Override
    public StyledString getStyledText(Object element) {
        if (element instanceof ConnectionNode2) {
            ConnectionNode2 node = (ConnectionNode2) element;
            return TextUtils.styledName(node.getName(), node.getAlias());
        }
        return new StyledString(String.valueOf(element));
    }

    @Override
    public String getText(Object element) {
        return getStyledText(element).getString();
    }

    @Override
    public Image getImage(Object element) {
        IconName icon = iconOf(element);
        return icon == null ? null : IconFactory.getImage(icon);
    }

    /** The colour the user gave the node or one of its parents, in which its label is drawn. */
    @Override
    public Color getForeground(Object element) {
        return element instanceof ConnectionNode2 node ? node.getColor() : null;
    }

    @Override
    public Color getBackground(Object element) {
        return null;
    }

    private static IconName iconOf(Object element) {
        if (element instanceof ConnectionNode) {
            return IconName.OpenConnectionsTreeConnection;
        }
        if (element instanceof DatabaseNode) {
            return IconName.OpenConnectionsTreeDatabase;
        }
        if (element instanceof TableDataSource) {
            return IconName.OpenConnectionsTreeView;
        }
        if (element instanceof CollectionNode) {
            return ((CollectionNode) element).isTimeSeries() ? IconName.OpenConnectionsTreeCollectionTimeSeries
                    : IconName.OpenConnectionsTreeCollection;
        }
        if (element instanceof BucketNode) {
            return IconName.OpenConnectionsTreeGridFsBucket;
        }
        if (element instanceof IndexNode) {
            return IconName.OpenConnectionsTreeIndex;
        }
        if (element instanceof UserNode || element instanceof RoleNode) {
            return IconName.OpenConnectionsTreeUserRole;
        }
        if (element instanceof CollectionContainer) {
            return IconName.OpenConnectionsTreeUsers;
        }
        if (element instanceof RolesNode) {
            return IconName.OpenConnectionsTreeRoles;
        }
        if (element instanceof FolderNode) {
            return IconName.OpenConnectionsTreeFolder;
        }
        if (element instanceof ShellNode) {
            return IconName.IntelliShellTreeIcon;
        }
        return null;
    }
}
