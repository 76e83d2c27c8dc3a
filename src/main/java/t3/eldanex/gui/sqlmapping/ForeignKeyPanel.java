/*
 * Detail panel for a relationship's foreign key name. The constructor builds a label and a text
 * field, populate copies the name from a ForeignKeyRelationship into the field, and apply writes
 * the edited text back. Every keystroke in the field calls markDirty. Relationships of any other
 * type show an empty field and are left unchanged by apply.
 */
package t3.eldanex.gui.sqlmapping;

import java.util.Objects;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.sqlexport.mongomappings.ForeignKeyRelationship;
import t3.utils.sqlexport.mongomappings.Relationship;

class ForeignKeyPanel extends DetailHeader {

    private Text foreignKeyText;

    public ForeignKeyPanel(Composite aParent) {
        super(aParent, "Store data in a new SQL table and create a link using a foreign key on the new table.");
        ((Label) addLabel(
            new Label(this,
            64))).setText("Foreign key name: ");
        foreignKeyText = (Text) addInput(
            new Text(this,
            2048));
        foreignKeyText.addModifyListener((ModifyEvent m) -> markDirty());
    }

    @Override
    protected void populate(Relationship aElement) {
        // Defaults to empty so that a non-foreign-key relationship clears text left over from the
        // previously shown element.
        String fkName = "";
        if (aElement instanceof ForeignKeyRelationship) {
            fkName = ((ForeignKeyRelationship) aElement).getForeignKeyName();
        }
        foreignKeyText.setText(fkName);
    }

    @Override
    protected void apply(Relationship aElement) {
        String name = foreignKeyText.getText();
        if (aElement instanceof ForeignKeyRelationship) {
            ForeignKeyRelationship relationship = (ForeignKeyRelationship) aElement;
            // Writes only when the name differs, so applying an untouched panel never calls the
            // setter; Objects.equals also copes with a null stored name.
            if (!Objects.equals(relationship.getForeignKeyName(), name)) {
                relationship.setForeignKeyName(name);
            }
        }
    }
}
