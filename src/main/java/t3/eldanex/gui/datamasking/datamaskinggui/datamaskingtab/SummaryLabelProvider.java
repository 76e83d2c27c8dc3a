package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;

import app.utils.TextUtils;

/**
 * Configuration summary column labels: how many fields of the unit are masked, by how many rules.
 */
class SummaryLabelProvider extends DescriptionLabelProvider {

    SummaryLabelProvider(DataMaskingUnitsPanel panel) {
        super(panel);
    }

    @Override
    public StyledString getStyledText(Object element) {
        if (!(element instanceof DataMaskingModel m)) {
            return new StyledString("");
        }
        TableNode table = m.getTable();
        if (table == null || table.maskedFieldCount() == 0) {
            return new StyledString("No masking configured", StyledString.QUALIFIER_STYLER);
        }
        int fields = table.maskedFieldCount();
        int rules = table.getRuleCount();
        return new StyledString(fields + TextUtils.pluralize(" field", fields) + " masked by " + rules
                + TextUtils.pluralize(" rule", rules));
    }
}
