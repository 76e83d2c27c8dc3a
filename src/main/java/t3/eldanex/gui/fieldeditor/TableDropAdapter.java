/*
 * Handles moving the owner's selected DataItems within the migration tree. drop records the item
 * under the cursor and the position relative to it before delegating to the base adapter, which
 * calls performDrop, and the tree model is then changed using the owner's current selection.
 */
package t3.eldanex.gui.fieldeditor;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import t3.utils.migration.DataItem;

class TableDropAdapter extends ViewerDropAdapter {
    final MigrationTab owner;
    private DataItem target;
    private int location = -1;

    TableDropAdapter(MigrationTab owner, Viewer viewer) {
        super(viewer);
        this.owner = owner;
    }

    @Override
    public void drop(DropTargetEvent event) {
        this.target = (DataItem) determineTarget(event);

        // location is refreshed only when there is a target; a stale value from an earlier drop is
        // never used, because performDrop stops first on a null target.
        if (target != null) {
            location = determineLocation(event);
        }

        super.drop(event);
    }

    /**
     * This method performs the actual drop.
     */
    @Override
    public boolean performDrop(Object data) {
        // The data argument is not used; the owner's selectedItems are what gets moved.
        if (target == null) {
            return false;
        }

        if (location == LOCATION_NONE) {
            return false;
        }

        // Refused unless AppInfo confirms the SQL_MIGRATION feature for this edition.
        if (!AppInfo.checkFeature(owner.getShell(), EditionFeature.SQL_MIGRATION)) {
            return false;
        }

        // Dropping on or after the target calls addChild, and dropping before it calls addBefore.
        if (location == LOCATION_ON || location == LOCATION_AFTER) {
            owner.panel.model.addChild(owner.selectedItems, target);
        } else if (location == LOCATION_BEFORE) {
            owner.panel.model.addBefore(owner.selectedItems, target);
        }

        owner.panel.treeViewer.refresh();
        owner.panel.updateState();
        return true;
    }

    /**
     * This method validates the 'drop'.
     */
    @Override
    public boolean validateDrop(Object data, int operation, TransferData transferType) {
        // Only move operations are accepted; copies and links are rejected.
        if (operation != DND.DROP_MOVE) {
            return false;
        }

        if (data == null) {
            return false;
        }

        if (owner.selectedItems == null) {
            return false;
        }

        DataItem newItem = (DataItem) data;

        // the dragged items can't contain the target
        if (owner.selectedItems.contains(newItem)) {
            return false;
        }

        return true;
    }
}
