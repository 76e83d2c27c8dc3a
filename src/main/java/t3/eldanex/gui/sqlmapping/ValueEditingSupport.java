/*
 * Cell editing for a ColumnMapping's name. Depending on the view's isSqlNaming option, getValue
 * and setValue read and write either the SQL name or the plain name. After each write, the view's
 * state is recomputed and the row is redrawn.
 */
package t3.eldanex.gui.sqlmapping;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.TableViewer;

import t3.utils.sqlexport.ColumnMapping;
import t3.utils.widgets.ViewerEditingSupport;

class ValueEditingSupport extends ViewerEditingSupport {

    final ColumnMappingSection owner;

    ValueEditingSupport(ColumnMappingSection owner, TableViewer tableviewer) {
        super(tableviewer);
        this.owner = owner;
    }

    protected void setValue(Object element, Object value) {
        ColumnMapping field = (ColumnMapping) element;
        // String.valueOf turns a null value into the text "null" rather than failing.
        String val = String.valueOf(value);
        if (owner.view.options.isSqlNaming()) {
            field.setSqlName(val);
        } else {
            field.setName(val);
        }
        // State is recomputed before the row is redrawn.
        owner.view.updateState();
        owner.view.viewer.update(field, null);
    }

    protected Object getValue(Object element) {
        ColumnMapping field = (ColumnMapping) element;
        if (owner.view.options.isSqlNaming()) {
            // trimToEmpty gives the editor "" for a null name and strips surrounding spaces before
            // editing starts.
            return StringUtils.trimToEmpty(field.getSqlName());
        } else {
            return StringUtils.trimToEmpty(field.getName());
        }
    }
}
