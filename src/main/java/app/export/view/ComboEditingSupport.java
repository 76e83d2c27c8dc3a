/*
 * Lets a table cell edit a FieldMatch's match type through a read-only drop-down with two choices,
 * absolute path and any occurrence. The combo cell editor works with item indexes, so getValue
 * maps the match type to 0 or 1, and setValue maps the chosen index back through the same options
 * array.
 */
package app.export.view;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

import app.compare.FieldMatch;
import app.compare.MatchType;

public class ComboEditingSupport extends EditingSupport {

    private final TableViewer viewer;
    /**
     * The order matters: index 0 must stay absolute path and index 1 any occurrence to agree with
     * getValue.
     */
    private static final String[] options = new String[] { MatchType.ABSOLUTE_PATH.toString(),
            MatchType.ANY_OCCURRENCE.toString()};

    public ComboEditingSupport(TableViewer viewer) {
        super(viewer);

        this.viewer = viewer;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return new ComboBoxCellEditor(viewer.getTable(), options, SWT.DROP_DOWN | SWT.READ_ONLY);
    }

    @Override
    protected boolean canEdit(Object o) {
        return true;
    }

    @Override
    protected Object getValue(Object o) {
        if (!(o instanceof FieldMatch))
            return 0;

        MatchType matchType = ((FieldMatch) o).matchType;
        // Any other match type shows as index 0, as does a row that is not a FieldMatch.
        return matchType == MatchType.ABSOLUTE_PATH ? 0 :
                matchType == MatchType.ANY_OCCURRENCE ? 1 : 0;
    }

    @Override
    protected void setValue(Object o, Object o1) {
        if (!(o instanceof FieldMatch))
            return;

        Integer i = (Integer) o1;
        ((FieldMatch) o).matchType = MatchType.fromString(options[i]);
        // Updating the element makes the viewer redraw its row with the new label.
        viewer.update(o, null);
    }

}
