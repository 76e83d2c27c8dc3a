package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;

/**
 * Unit number column labels: the position of the unit in the tab's list, counted from 1.
 */
class ConnectionSelectedAction extends DescriptionLabelProvider {

    ConnectionSelectedAction(DataMaskingUnitsPanel panel) {
        super(panel);
    }

    @Override
    public StyledString getStyledText(Object element) {
        int index = this.panel.tab.maskingUnits.getUnits().indexOf(element);
        return new StyledString(index < 0 ? "" : String.valueOf(index + 1));
    }
}
