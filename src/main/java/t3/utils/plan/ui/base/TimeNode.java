package t3.utils.plan.ui.base;

import t3.utils.plan.ui.NodeContentProvider;

/**
 * Node showing an elapsed time.
 */
public abstract class TimeNode extends TextNode {
    /**
     * Keeps the raw value passed in, before any rounding done for display.
     */
    private long millis;

    protected TimeNode(NodeContentProvider parent) {
        super(parent);
    }

    public void setMillis(long millis) {
        this.millis = millis;

        // Format the value based on the time scale.
        String text;
        // Rounding is added only inside each branch, so the branch choice uses the unrounded
        // value: 9960 rounds to "10.0s" rather than "10s".
        if (millis < 100) {
            // Milliseconds: 0ms .. 99ms
            text = String.format("%dms", millis);
        } else if (millis < 10000) {
            // Seconds with one decimal.
            millis += 50;
            // 1234 + 50 = 1284 gives "1.2s"; the tenths digit comes from the hundreds place.
            text = String.format("%d.%ds", millis / 1000, millis % 1000 / 100);
        } else if (millis < 60000) {
            // Seconds (whole numbers): 10s .. 60s.
            millis += 500;
            text = String.format("%ds", millis / 1000);
        } else {
            // Minutes: 1m30s
            millis += 500;
            // 90400 + 500 = 90900 gives 90 seconds, shown as "1m30s"; seconds are zero-padded to
            // two digits.
            text = String.format("%dm%02ds", (millis / 1000) / 60, (millis / 1000) % 60);
        }

        setText(text);
    }

    protected long getMillis() {
        return millis;
    }
}
