package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;

/**
 * Source database column labels.
 */
class AppHolder extends DescriptionLabelProvider {

    AppHolder(DataMaskingUnitsPanel panel) {
        super(panel);
    }

    @Override
    public StyledString getStyledText(Object element) {
        return element instanceof DataMaskingModel m && m.getDatabase() != null ? new StyledString(m.getDatabase())
                : new StyledString("");
    }
}
