package eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Base of a searchable index view with a context menu: it holds the search field, the sort and
 * selection buttons and the last text searched for, which its listeners read and reset; the view
 * itself runs the search, the filter and the status line.
 */
abstract class ContextMenuHandler {

    SearchField searchField;
    /** The text of the last search run, so that keys that do not edit the field search nothing. */
    String lastSearchText = "";
    Button byValueButton;
    Button byNameButton;
    IndexSortField sortField = IndexSortField.INDEX_NAME;
    Button selectionControl;

    abstract void applySelection(boolean selected);

    abstract void applyFilter();

    abstract void clearFilter();

    abstract void clearResults();

    abstract void closeContextMenu();

    abstract void refreshStatus();

    abstract void runSearch();

    abstract void updateLayout();

    /**
     * The search box; its value holder reads the text currently typed.
     */
    static final class SearchField {
        final Text text;

        SearchField(Composite parent, int style) {
            text = new Text(parent, style);
        }

        Supplier<String> getValueHolder() {
            return text::getText;
        }
    }
}
