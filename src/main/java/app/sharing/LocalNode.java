/*
 * The local root group; it reports itself as root and builds its containers at construction, so
 * they exist before any panel asks for them.
 */
package app.sharing;

import t3.items.ItemKind;
import t3.utils.gui.icons.IconName;

public class LocalNode extends BookmarkableItem {
    private static final String TITLE = "Local resources";

    public LocalNode(ItemKind kind) {
        super(TITLE, kind);
        reload();
    }

    @Override
    public boolean isRoot() {
        return true;
    }

    @Override
    public IconName getIcon() {
        return IconName.LocalFolder;
    }
}
