package eldanex.gui;

import t3.eldanex.gui.bookmark.OpenTarget;

/**
 * The view side of a query tab: shows a loaded query and the search text.
 */
public interface DocsView {

    void setRedraw(boolean redraw);

    void showQuery(OpenTarget query);

    void setSearchText(String text);
}
