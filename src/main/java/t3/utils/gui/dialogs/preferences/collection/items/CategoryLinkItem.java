package t3.utils.gui.dialogs.preferences.collection.items;

import java.util.function.Consumer;

import t3.utils.gui.prefs.colors.types.model.ViewEditorItem;

/**
 * A link on a colour page that copies the page's colours to another category's page.
 */
public class CategoryLinkItem {
    private final String categoryName;
    private final Consumer<ViewEditorItem> copyTo;

    public CategoryLinkItem(String categoryName, Consumer<ViewEditorItem> copyTo) {
        this.categoryName = categoryName;
        this.copyTo = copyTo;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void copy(ViewEditorItem settings) {
        copyTo.accept(settings);
    }
}
