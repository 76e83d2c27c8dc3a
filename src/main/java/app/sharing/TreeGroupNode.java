package app.sharing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import t3.utils.gui.icons.IconName;

/**
 * Top-level group of the resource tree, shown under a title, whose children its subclass fills on
 * reload.
 */
public abstract class TreeGroupNode extends MenuBuilder {

    protected final List children = Collections.synchronizedList(new ArrayList());

    private String title;

    public TreeGroupNode(String title) {
        super(null);
        this.title = title;
    }

    @Override
    public abstract void reload();

    @Override
    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public IconName getIcon() {
        return IconName.TeamSharingFolder;
    }

    @Override
    public Collection<MenuBuilder> getChildren() {
        synchronized (children) {
            return new ArrayList<>(children);
        }
    }

    @Override
    public boolean hasChildrenLoaded() {
        return !children.isEmpty();
    }

    /** A group, so a double click expands it. */
    @Override
    public boolean isEditable() {
        return true;
    }
}
