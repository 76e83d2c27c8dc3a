package app.utils.gui;

import org.eclipse.jface.viewers.StyledString;

/**
 * One entry of a detail header: its styled text and the table view it opens, if any.
 */
public class HeaderEntry {
    private final StyledString styledText;
    private final Object tableView;

    public HeaderEntry(StyledString styledText, Object tableView) {
        this.styledText = styledText;
        this.tableView = tableView;
    }

    public StyledString getStyledText() {
        return styledText;
    }

    /** The view opened on click, or null when the entry cannot be opened. */
    public Object getTableView() {
        return tableView;
    }
}
