package t3.eldanex.gui.content;

import t3.utils.docsview.DocsViewBase;

/**
 * A main-window tab whose content is a documents view, so the main window's document and export
 * actions work on it.
 */
public interface ContentTab {

    /** The documents view shown now, or null when no result is shown. */
    DocsViewBase getResultsView();
}
