/*
 * Edits a document node's value as an integer in a table text cell. The value is shown as its
 * string form, and text that parses as an int replaces it via setIntValue; the row is then redrawn
 * and onChange is notified.
 */
package t3.eldanex.gui.index.editing;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.TableViewer;

import app.utils.document.DocumentNode;
import t3.utils.widgets.ViewerEditingSupport;

public class IntegerValueEditingSupport extends ViewerEditingSupport {

    private final Consumer onChange;

    public IntegerValueEditingSupport(TableViewer viewer, Consumer onChange) {
        super(viewer);
        this.onChange = onChange;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof DocumentNode;
    }

    @Override
    protected Object getValue(Object element) {
        if (element instanceof DocumentNode) {
            DocumentNode node = (DocumentNode) element;
            Object v = node.getValue();
            // A null value shows as empty text rather than "null".
            return v == null ? "" : v.toString();
        }
        else {
            return "";
        }
    }

    @Override
    protected void setValue(Object element, Object value) {
        if (element instanceof DocumentNode && value instanceof String) {
            DocumentNode node = (DocumentNode) element;
            int newValue;
            try {
                // Integer.parseInt does not trim, so " 5" is rejected, as is an out-of-range
                // number such as 2147483648.
                newValue = Integer.parseInt((String) value);
            }
            catch (final NumberFormatException exception) {
                // input that is not an integer is ignored
                return;
            }
            node.setIntValue(newValue);
            getViewer().update(element, null);
            // The callback is passed null, not the new value.
            onChange.accept(null);
        }

    }
}
