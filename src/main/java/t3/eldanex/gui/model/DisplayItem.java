/*
 * Read-only view of a row for the table columns: a label, plain text, tooltip text and a styled
 * form of the text.
 */
package t3.eldanex.gui.model;

import org.eclipse.jface.viewers.StyledString;

public interface DisplayItem {
    String getLabel();

    String getText();

    String getToolTipText();

    StyledString getStyledText();
}
