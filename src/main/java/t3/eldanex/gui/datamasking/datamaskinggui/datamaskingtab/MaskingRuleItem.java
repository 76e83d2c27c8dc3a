package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.graphics.Image;

/**
 * One masking rule applied to a field: its masking type, with the image and two-line description
 * that the rule list paints.
 */
public class MaskingRuleItem {

    private final MaskingType maskingType;
    private final String detail;
    private final Image image;

    public MaskingRuleItem(MaskingType maskingType, String detail, Image image) {
        this.maskingType = maskingType;
        this.detail = detail;
        this.image = image;
    }

    public MaskingType getMaskingType() {
        return maskingType;
    }

    /** The title line, then the detail line when there is one. */
    public String getDescription() {
        return detail == null || detail.isEmpty() ? maskingType.getDescription()
                : maskingType.getDescription() + "\n" + detail;
    }

    public Image getImage() {
        return image;
    }
}
