package app.export.fieldselect;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Shows each field by its name.
 */
class FieldLabelProvider extends ColumnLabelProvider {

    final FieldSelectorPanel selector;

    FieldLabelProvider(FieldSelectorPanel selector) {
        this.selector = selector;
    }

    @Override
    public String getText(Object element) {
        return ((FieldItem) element).getFieldName();
    }

}
