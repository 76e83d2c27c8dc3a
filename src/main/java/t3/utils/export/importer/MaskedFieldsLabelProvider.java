/*
 * Column label that sums up how many fields are masked for an import entry. Without the Ultimate
 * edition and without a valid license it shows N/A instead.
 */
package t3.utils.export.importer;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.common.license.LicenseInfo;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TableNode;
import app.utils.AppInfo;
import app.utils.TextUtils;

class MaskedFieldsLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        LicenseInfo license = AppInfo.getLicense();
        if (!AppInfo.getActiveEdition().isUltimate() && !license.isValid()) {
            return "N/A";
        }
        ImportEntry entry = (ImportEntry) element;
        TableNode tableNode = entry.getMaskingModel().getTable();
        if (tableNode == null) {
            // An entry with no masking table yet counts as zero masked fields.
            return "0 fields masked";
        } else {
            int maskedFields = tableNode.maskedFieldCount();
            // The count comes from maskedFieldCount, and TextUtils.pluralize chooses the form of
            // the noun.
            return maskedFields + " " + TextUtils.pluralize("field", maskedFields) + " masked";
        }
    }
}
