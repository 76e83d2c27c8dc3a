package app.utils.gui;

import org.eclipse.swt.custom.CTabFolder;

/**
 * The content of a top-level tab: it takes the focus when the tab is shown and tells whether the
 * user may close the tab.
 */
public interface TabContent {

    boolean allowsClose();

    boolean setFocus();

    /** The tab folder the content shows its own sub-tabs in, or null when it has none. */
    CTabFolder getTabFolder();
}
