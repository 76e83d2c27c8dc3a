/*
 * Turns read outcomes into scan-job state: completion clears the cancelled flag, while
 * interruption or failure sets it, and every outcome re-enables the scanner.
 */
package t3.utils.schemascan;

import t3.utils.scan.ScanJob;

class ReadCallbackAdapter implements ReadCallback {
    final ScanJob tracker;
    final SchemaScanner scanner;

    ReadCallbackAdapter(SchemaScanner scanner, ScanJob tracker) {
        this.scanner = scanner;
        this.tracker = tracker;
    }

    @Override
    public void onComplete() {
        notifyDone(false);
    }

    @Override
    public void onInterrupted() {
        notifyDone(true);
    }

    @Override
    public void onFailure() {
        notifyDone(true);
    }

    private void notifyDone(boolean cancelled) {
        // Undoes the enabled = false that the scanner sets when the scan starts.
        scanner.enabled = true;
        tracker.setCancelled(cancelled);
    }
}
