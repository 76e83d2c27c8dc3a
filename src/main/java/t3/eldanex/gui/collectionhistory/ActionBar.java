/*
 * Conflict state kept on each ConflictRow; new rows start at NOT_DEFINED.
 */
package t3.eldanex.gui.collectionhistory;

enum ActionBar {

    NOT_DEFINED,
    
    NO_CONFLICTS,
    
    CONFLICTS_EXIST
    
}
