package t3.eldanex.gui.sqlmapping;

import app.utils.docsview.ListTableViewer;
import t3.utils.sqlexport.TypeMappingEntry;
import t3.utils.widgets.ViewerEditingSupport;

/**
 * Edits the source type of a custom type; the source types of built-in types are fixed.
 */
class SourceTypeEditingSupport extends ViewerEditingSupport {

    final SqlTypeDialog owner;

    SourceTypeEditingSupport(SqlTypeDialog owner, ListTableViewer viewer) {
        super(viewer);
        this.owner = owner;
    }

    @Override
    protected boolean canEdit(Object element) {
        return !((TypeMappingEntry) element).isBuiltIn();
    }

    protected Object getValue(Object element) {
        return ((TypeMappingEntry) element).getSourceType();
    }

    protected void setValue(Object element, Object value) {
        TypeMappingEntry entry = (TypeMappingEntry) element;
        entry.setSourceType(String.valueOf(value).trim());
        getViewer().update(entry, null);
    }
}
