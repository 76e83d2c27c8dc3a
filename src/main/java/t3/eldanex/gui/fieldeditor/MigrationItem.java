/*
 * Base tree node for the migration view that gives empty defaults for each display property and
 * computes a background marking the selected item and its ancestors. Subclasses supply getKey and
 * override what they show.
 */
package t3.eldanex.gui.fieldeditor;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.gui.ColorFactory;
import t3.utils.gui.theming.Theme;
import t3.utils.migration.ItemKey;

/**
 * A single item in the migration tree.
 */
abstract class MigrationItem {
    final MigrationItem parent;
    final PreferenceContentProvider context;

    public MigrationItem(PreferenceContentProvider context, MigrationItem parent) {
        this.context = context;
        this.parent = parent;
    }

    public final MigrationItem getParent() {
        return parent;
    }

    public List getChildren() {
        return Collections.emptyList();
    }

    public Image getIcon() {
        return null;
    }

    public String getName() {
        return "";
    }

    public Color getNameColor() {
        return null;
    }

    public String getSubtitle() {
        return "";
    }

    public Color getSubtitleColor() {
        return null;
    }

    public String getDescription() {
        return "";
    }

    public Color getDescriptionColor() {
        return null;
    }

    public String getTooltip() {
        return null;
    }

    public Color getForegroundColor() {
        return null;
    }

    public Color getBackgroundColor() {
        Color selectedColor = Theme.getColor("sql-import-main-blue", ColorFactory.getColor(188, 207, 220));
        Color parentColor = Theme.getColor("sql-import-lighter-blue", ColorFactory.getColor(222, 231, 237));

        ItemKey selectedItem = context.selectedKey;

        // getKey must not return null, since equals is called on it; with no selected key this
        // compares against null and fails.
        if (getKey().equals(selectedItem)) {
            return selectedColor;
        }

        // Walks from the selected item's parent up to the root: with hierarchy A > B > C and C
        // selected, C gets the main blue, B and A the lighter blue, and unrelated items null.
        ItemKey parent = selectedItem;
        if (parent != null) {
            parent = context.hierarchy.parentOf(parent);
        }

        // items that are ancestors of the selected one get the lighter highlight
        while (parent != null) {
            if (getKey().equals(parent)) {
                return parentColor;
            }

            parent = context.hierarchy.parentOf(parent);
        }

        // Null lets the viewer use its default background.
        return null;
    }

    public abstract ItemKey getKey();
}
