package t3.eldanex.gui.sqlmapping;

import java.util.function.Consumer;

/**
 * Reloads the type table when another SQL database is picked in the dialog's combo.
 */
class DocsTableViewStateConverter implements Consumer<Object> {

    final SqlTypeDialog owner;

    DocsTableViewStateConverter(SqlTypeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Object database) {
        owner.refreshViewerInput();
        owner.updateButtonStates();
    }
}
