package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Enabled column labels: the check box shows the state, so the cell has no text of its own, only a
 * tooltip saying whether the unit runs.
 */
class EnabledLabelProvider extends ColumnLabelProvider {

    final DataMaskingUnitsPanel panel;

    EnabledLabelProvider(DataMaskingUnitsPanel panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object element) {
        return "";
    }

    @Override
    public String getToolTipText(Object element) {
        if (element instanceof DataMaskingModel m) {
            return m.isEnabled() ? "Masked when the tab runs" : "Skipped when the tab runs";
        }
        return null;
    }
}
