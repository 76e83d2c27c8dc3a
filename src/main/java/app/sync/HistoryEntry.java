/*
 * Pairs an action record with the collection and summary tables it was read from, so a queued
 * record can be deleted from the right tables.
 */
package app.sync;

import app.store.model.ActionRecord;

class HistoryEntry {
    String collectionTable;
    String summaryTable;
    ActionRecord record;

    public HistoryEntry(String collectionTable, String summaryTable, ActionRecord actionRecord) {
        this.collectionTable = collectionTable;
        this.summaryTable = summaryTable;
        this.record = actionRecord;
    }
}
