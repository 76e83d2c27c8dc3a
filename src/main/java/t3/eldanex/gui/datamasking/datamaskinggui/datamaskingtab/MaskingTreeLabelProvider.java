/*
 * Produces the label and tooltip text for the masking field tree. Table and placeholder nodes stay
 * blank. A column group either shows how many of its fields are masked or lists its distinct
 * masking types. The foreground colour is left to the owning FieldTreeViewer.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Color;

import t3.common.CommonUtils;
import app.utils.TextUtils;
import app.utils.docsview.BaseLabelProvider;

class MaskingTreeLabelProvider extends BaseLabelProvider {
    
    final FieldTreeViewer viewer;
    
    MaskingTreeLabelProvider(FieldTreeViewer viewer) {
        this.viewer = viewer;
    }
    
    @Override
    public String getText(Object element) {
        if (element instanceof TableNode) {
            return "";
        } else if (element instanceof ColumnGroupNode) {
            ColumnGroupNode columnGroup = (ColumnGroupNode) element;
            // The count summary is used only for unmasked, non-array groups with children. All
            // other column groups list their own masking types.
            if (columnGroup.hasChildren() && !columnGroup.isMasked() && !columnGroup.isArray() && !columnGroup.isArrayItem()) {
                return maskedCountText(columnGroup);
            } else {
                // distinct() on the types means a type used by several rules is named only once.
                List<String> maskingsForNode = columnGroup.getMaskings().stream()
                        .map(MaskingRuleItem::getMaskingType).distinct()
                        .map(MaskingType::getDescription)
                        .collect(Collectors.toList());
                
                String maskingsText = String.join(", ", maskingsForNode);
                
                // The label is capped at 50 characters; the tooltip below gives the full list, one
                // type per line.
                return CommonUtils.truncate(maskingsText, 50);
            }
        } else if (element instanceof PlaceholderNode) {
            return "";
        } else {
            return super.getText(element);
        }
    }

    private String maskedCountText(ColumnGroupNode columnGroup) {
        int maskedCount = columnGroup.getMaskedFieldCount();
        // The result reads "(" + count + the pluralized " field" + " masked)".
        String maskedCountText = maskedCount + TextUtils.pluralize(" field", maskedCount);
        maskedCountText = "(" + maskedCountText + " masked)";
        return maskedCountText;
    }
    
    @Override
    public Color getForeground(Object element) {
        // The viewer's foregroundProvider receives the element and the default colour and decides
        // the final colour.
        return this.viewer.foregroundProvider.apply(element, super.getForeground(element));
    }
    
    @Override
    public String getToolTipText(Object element) {
        if (element instanceof TableNode) {
            return "";
        } else if (element instanceof ColumnGroupNode) {
            ColumnGroupNode columnGroup = (ColumnGroupNode) element;
            // Unlike getText, this test leaves out the array checks, so an unmasked array group
            // with children gets the count tooltip while its label lists masking types.
            if (columnGroup.hasChildren() && !columnGroup.isMasked()) {
                return maskedCountText(columnGroup);
            } else {
                return columnGroup.getMaskings().stream()
                        .map(MaskingRuleItem::getMaskingType).distinct()
                        .map(MaskingType::getDescription)
                        .collect(Collectors.joining(System.lineSeparator()));
            }
        } else if (element instanceof PlaceholderNode) {
            return "";
        } else {
            return super.getToolTipText(element);
        }
    }
}
