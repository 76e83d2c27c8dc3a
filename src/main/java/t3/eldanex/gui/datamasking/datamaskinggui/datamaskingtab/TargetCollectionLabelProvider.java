package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;

/**
 * Target collection column labels: masked documents go to the collection of the source's name.
 */
class TargetCollectionLabelProvider extends DescriptionLabelProvider {

    TargetCollectionLabelProvider(DataMaskingUnitsPanel panel) {
        super(panel);
    }

    @Override
    public StyledString getStyledText(Object element) {
        return element instanceof DataMaskingModel m && m.getCollection() != null ? new StyledString(m.getCollection())
                : new StyledString("");
    }
}
