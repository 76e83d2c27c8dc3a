package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;

/**
 * Target collection column labels: masked documents go to a collection named after the source's.
 */
class TargetCollectionLabelProvider extends DescriptionLabelProvider {

    TargetCollectionLabelProvider(DataMaskingUnitsPanel panel) {
        super(panel);
    }

    @Override
    public StyledString getStyledText(Object element) {
        return element instanceof DataMaskingModel m && m.getCollection() != null ? new StyledString(m.getTargetCollection())
                : new StyledString("");
    }
}
