/*
 * The "..." entry that a paged group appends when it holds more items than it shows; activating it
 * grows its parent's limit by DEFAULT_MAX_ITEMS. It has no children and no reload work, and two
 * instances are equal only with the same name and the very same parent object.
 */
package app.sharing;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import t3.utils.gui.icons.IconName;

public class OverflowItem extends MenuBuilder {
    protected OverflowItem(MenuBuilder parent) {
        super(parent);
    }

    @Override
    void reload() {

    }

    @Override
    public String getName() {
        return "...";
    }

    @Override
    public IconName getIcon() {
        return null;
    }

    @Override
    public Collection getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    void loadMoreItems() {
        var parent = getParent();
        // A parent that is not an InviteGroupNode is left unchanged.
        if (parent instanceof InviteGroupNode) {
            ((InviteGroupNode) parent).increaseMaxItems(InviteGroupNode.DEFAULT_MAX_ITEMS);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        return getName().equals(((OverflowItem) obj).getName()) && (getParent() == ((OverflowItem) obj).getParent());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getParent(), getClass(), getName());
    }

    @Override
    public boolean hasChildrenLoaded() {
        return false;
    }
}
