package app.export.fieldselect;

import java.util.List;
import java.util.Locale;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Gives the table the panel's fields whose names contain the filter text, ignoring case.
 */
class FieldContentProvider implements IStructuredContentProvider {

    final FieldSelectorPanel selector;

    FieldContentProvider(FieldSelectorPanel selector) {
        this.selector = selector;
    }

    @Override
    public Object[] getElements(Object input) {
        String filter = selector.filterText == null ? ""
                : selector.filterText.getValue().orElse("").toLowerCase(Locale.ROOT);
        return ((List<FieldItem>) input).stream()
                .filter(item -> item.getFieldName().toLowerCase(Locale.ROOT).contains(filter))
                .toArray();
    }

}
