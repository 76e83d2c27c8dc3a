/*
 * Gives the JFace table each row's checkbox state by reading the FieldItem's own ticked flag; no
 * row is ever drawn grayed (half-checked).
 */
package app.export.fieldselect;

import org.eclipse.jface.viewers.ICheckStateProvider;

class FieldCheckStateProvider implements ICheckStateProvider {

    final FieldSelectorPanel selector;

    FieldCheckStateProvider(FieldSelectorPanel selector) {
        this.selector = selector;
    }

    @Override
    public boolean isChecked(Object o) {
        return ((FieldItem) o).isChecked();
    }

    @Override
    public boolean isGrayed(Object o) {
        return false;
    }

}
