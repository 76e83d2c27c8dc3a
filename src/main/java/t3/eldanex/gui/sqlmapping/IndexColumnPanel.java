/*
 * Detail panel that edits the index column name of an IndexedArrayMapping. loadValues copies the
 * name from the mapping returned by get() into a text field, and storeValues writes the field
 * back. Any other FieldMapping is treated as having no index column: the field shows empty and
 * nothing is stored. Each edit calls markModified. Both directions pass the value through
 * trimToEmpty, so a null name is shown as empty and surrounding spaces are never stored.
 */
package t3.eldanex.gui.sqlmapping;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.sqlexport.mongomappings.FieldMapping;
import t3.utils.sqlexport.mongomappings.IndexedArrayMapping;

class IndexColumnPanel extends MappingDetailPanel {

    private Text indexColumnText;

    public IndexColumnPanel(Composite aParent) {
        super(aParent, "Map array elements to SQL table rows and configure one mapping per element type.");
        ((Label) addLabelWidget(
            new Label(this,
            64))).setText("Index column name:");
        indexColumnText = (Text) addInputWidget(
            new Text(this,
            2048));
        indexColumnText.addModifyListener((ModifyEvent m) -> markModified());
    }

    @Override
    protected void loadValues() {
        FieldMapping rel = (FieldMapping) get();
        String indexName = (String) "";
        if (rel instanceof IndexedArrayMapping) {
            indexName = ((IndexedArrayMapping) rel).getIndexColumnName();
        }

        // trimToEmpty turns a null name into "", because SWT's Text.setText rejects null.
        indexColumnText.setText(StringUtils.trimToEmpty(indexName));
    }

    @Override
    protected void storeValues() {
        FieldMapping rel = (FieldMapping) get();
        if (rel instanceof IndexedArrayMapping) {
            IndexedArrayMapping relationship = (IndexedArrayMapping) rel;
            String name = StringUtils.trimToEmpty(indexColumnText.getText());

            // Compared after trimming: field text "  id " against a stored "id" counts as
            // unchanged, so the setter is not called.
            if (!Objects.equals(relationship.getIndexColumnName(), name)) {
                relationship.setIndexColumnName(name);
            }
        }
    }
}
