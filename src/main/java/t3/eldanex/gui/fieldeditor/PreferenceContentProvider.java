package t3.eldanex.gui.fieldeditor;

import java.util.HashMap;
import java.util.Map;

import t3.utils.migration.ItemKey;

/**
 * State shared by the items of the migration tree: the key of the selected item and the parent
 * links between item keys, used to highlight the selection and its ancestors.
 */
class PreferenceContentProvider {
    /** Key of the selected item, or <tt>NULL</tt> when nothing is selected. */
    ItemKey selectedKey;
    final Hierarchy hierarchy = new Hierarchy();

    /** Parent links of the migration tree, by item key. */
    static final class Hierarchy {
        private final Map<ItemKey, ItemKey> parents = new HashMap<>();

        /** Records the parent of an item; a <tt>NULL</tt> parent makes the item a root. */
        void link( ItemKey child, ItemKey parent ) {
            if( parent == null )
                this.parents.remove( child );
            else
                this.parents.put( child, parent );
        }

        /** @return the key of the item's parent, or <tt>NULL</tt> for a root item. */
        ItemKey parentOf( ItemKey child ) {
            return this.parents.get( child );
        }
    }
}
