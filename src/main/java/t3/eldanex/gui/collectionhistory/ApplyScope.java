/*
 * Chooses how RestoreController.restore applies conflict choices: one resolution for all, or
 * per-document sets.
 */
package t3.eldanex.gui.collectionhistory;

enum ApplyScope {
    APPLY_TO_ALL,
    ONE_BY_ONE
}
