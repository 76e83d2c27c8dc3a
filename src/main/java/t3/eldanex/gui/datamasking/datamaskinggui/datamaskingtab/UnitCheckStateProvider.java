package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ICheckStateProvider;

/**
 * Checks the units that are enabled, so that the check boxes follow the units' own state.
 */
class UnitCheckStateProvider implements ICheckStateProvider {

    final DataMaskingUnitsPanel panel;

    UnitCheckStateProvider(DataMaskingUnitsPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean isChecked(Object element) {
        return element instanceof DataMaskingModel m && m.isEnabled();
    }

    @Override
    public boolean isGrayed(Object element) {
        return false;
    }
}
