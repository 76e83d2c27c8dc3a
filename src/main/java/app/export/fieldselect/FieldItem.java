/*
 * Wraps a field name with a ticked flag and converts between plain name lists and item lists,
 * keeping list order both ways.
 */
package app.export.fieldselect;

import java.util.ArrayList;
import java.util.List;

class FieldItem {
    /**
     * Makes one item per name, duplicates included, in the given order.
     */
    public static List fromNames(List names) {
        List selected = new ArrayList();
        for (String name : (List<String>) names) {
            selected.add(new FieldItem(name));
        }
        return selected;
    }

    public static List selectedNames(List fields) {
        ArrayList selected = new ArrayList();
        // Only ticked items contribute their names, in list order; an empty or fully unticked list
        // yields an empty list.
        fields.stream().filter(item -> ((FieldItem) item).checked).forEach(item -> selected.add(((FieldItem) item).fieldName));
        return selected;
    }

    final String fieldName;
    private boolean checked;

    public FieldItem(String fieldName) {
        this.fieldName = fieldName;
        // New items start ticked; FieldSelectorPanel then unticks any name found in its unticked
        // list.
        this.checked = true;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
