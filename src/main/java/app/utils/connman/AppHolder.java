package app.utils.connman;

import app.utils.FileFilterSpec;
import app.utils.FileFilters;
import t3.utils.widgets.GridDataBuilder;

/**
 * The layout of the connection import dialog's area and the file filters of the connection URI
 * files that it opens (the text files that the connection export writes).
 */
final class AppHolder {

    static final FileFilterSpec[] uriFileFilters = {
            new FileFilterSpec("Connection URI Files (*.txt)", "*.txt"),
            FileFilters.ALL_FILES
    };

    private AppHolder() {
    }

    /** Fills the dialog and gives the connection table room for a few rows. */
    static GridDataBuilder dialogAreaData() {
        return GridDataBuilder.fill().grab(true, true).hint(700, 400);
    }
}
