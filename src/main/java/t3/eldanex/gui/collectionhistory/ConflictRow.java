/*
 * One history table row: an action record paired with its viewer and a conflict state that starts
 * as NOT_DEFINED and can be reassigned.
 */
package t3.eldanex.gui.collectionhistory;

class ConflictRow {

    public ConflictRow(CollectionViewer viewer, app.store.model.ActionRecord actionRecord) {
        this.viewer = viewer;
        this.conflictState = ActionBar.NOT_DEFINED;
        this.record = actionRecord;
    }

    final app.store.model.ActionRecord record;
    ActionBar conflictState;
    
    
    final CollectionViewer viewer;
    
}
