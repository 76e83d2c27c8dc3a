/*
 * Column label provider that renders every cell's text as the empty string, whatever the element.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class EmptyTextLabelProvider extends ColumnLabelProvider {

    final ViewContext owner;

    EmptyTextLabelProvider(ViewContext context) {
        owner = context;
    }

    public String getText(Object element) {
        return "";
    }
}
