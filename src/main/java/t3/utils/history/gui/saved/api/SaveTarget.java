package t3.utils.history.gui.saved.api;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.bookmark.OpenTarget;

/**
 * A dialog that saves a query: it builds the row where the query's name is entered and gives the
 * query to save.
 */
public interface SaveTarget {

    void createNameRow(Composite parent, String defaultName);

    /** The query to save, with what was entered in the dialog. */
    OpenTarget getTarget() throws Exception;
}
