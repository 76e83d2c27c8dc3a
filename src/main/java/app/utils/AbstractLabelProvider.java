package app.utils;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label provider for items that have an editable name and an id; the name is the label and the id
 * the tooltip.
 */
public abstract class AbstractLabelProvider extends ColumnLabelProvider {

    protected String noValueText = "-";

    protected abstract String readId(Object object);

    protected abstract String readName(Object object);

    protected abstract void storeName(Object object, String text);

    @Override
    public String getText(Object element) {
        String name = readName(element);
        return name == null || name.isEmpty() ? noValueText : name;
    }

    @Override
    public String getToolTipText(Object element) {
        return readId(element);
    }
}
