/*
 * Labels schema tree items: a ConnectionUnit shows its styled title, and any other element gets an
 * empty styled string.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.StyledString;

import t3.eldanex.gui.reschema.model.ConnectionUnit;

class MergedCollectionLabelProvider extends DescriptionLabelProviderBase {

    final SchemaTreeView owner;

    MergedCollectionLabelProvider(SchemaTreeView owner) {
        this.owner = owner;
    }

    @Override
    public StyledString getStyledText(Object ob) {
        return ob instanceof ConnectionUnit
                    ? ((ConnectionUnit) ob).getStyledTitle()
                    : new StyledString("");
    }
}
