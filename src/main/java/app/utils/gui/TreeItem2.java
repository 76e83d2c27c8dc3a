/*
 * Base for tree nodes that keep a reference to their parent. Text, image and colour default to
 * null. Because isSelectable is package-private and abstract, subclasses must live in this package
 * and say whether the node can be selected.
 */
package app.utils.gui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public abstract class TreeItem2 {
    final TreeItem2 parent;

    public TreeItem2(TreeItem2 parent) {
        this.parent = parent;
    }

    public String getText() {
        return null;
    }

    public Image getImage() {
        return null;
    }

    public Color getColor() {
        return null;
    }

    abstract boolean isSelectable();

    public TreeItem2 getParent() {
        return parent;
    }
}
