/*
 * Document view that reports its type as the fixed identifier "MigrationFromSqlUnitTab"; the owner
 * is only stored.
 */
package t3.eldanex.gui.fieldeditor;

import t3.utils.tabs.BaseDocumentView;

class MigrationTabDescriptor extends BaseDocumentView {
    final SelectionHandler owner;

    MigrationTabDescriptor(SelectionHandler owner) {
        this.owner = owner;
    }

    @Override
    public String getType() {
        return "MigrationFromSqlUnitTab";
    }
}
