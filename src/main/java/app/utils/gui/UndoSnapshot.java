/*
 * One stored editor state for UndoManager: text, caret offset, horizontal scroll and creation
 * time.
 */
package app.utils.gui;

import java.util.Date;

class UndoSnapshot {
    private long timestamp;

    public String text;
    public int selectionOffset;
    public int horizontalIndex;
    private boolean mergeable;
    final UndoManager owner;

    public UndoSnapshot(UndoManager owner, String text, int selectionOffset, boolean mergeable, int horizontalIndex) {
        this.owner = owner;
        this.timestamp = new Date().getTime();
        this.text = text;
        this.selectionOffset = selectionOffset;
        this.mergeable = mergeable;
        this.horizontalIndex = horizontalIndex;
    }

    /**
     * Only this snapshot's own flag counts; the other snapshot's flag is ignored. Timestamps less
     * than 1000 ms apart merge in either order.
     */
    public boolean canMergeWith(UndoSnapshot other) {
        if (!this.mergeable) {
            return false;
        }
        long l = Math.abs(this.timestamp - other.timestamp);
        return l < 1000L;
    }
}
