package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Every element is cast to UnitTabHolder, and the long description of its unit's scan becomes the
 * column text.
 */
class DescriptionLabelProvider extends ColumnLabelProvider {

    final ReschemaView owner;

    DescriptionLabelProvider(ReschemaView owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object ob) {
        return ((UnitTabHolder) ob).getUnit().getScanConfig().toLongDescription();
    }
}
