package t3.utils.plan.ui.base;

import t3.utils.plan.ui.NodeContentProvider;

/**
 * Node showing a numeric count.
 */
public abstract class CountNode extends TextNode {
    private long count;

    protected CountNode(NodeContentProvider parent) {
        super(parent);
    }

    /**
     * Magnitudes 3, 6 and 9 show one decimal and higher ones show whole units, so 1500 gives
     * "1.5K" and 15000 gives "15K".
     */
    public void setCount(long count) {
        this.count = count;

        // Format the count based on the order of magnitude.
        String text;
        // Negative counts have magnitude 0 and print as plain numbers; magnitudes of 12 and above
        // print as "∞".
        switch (orderOfMagnitude(count)) {
            case 0:
            case 1:
            case 2:
                // 0 .. 999: Show literally.
                text = String.format("%d", count);
                break;
            case 3:
                // Show 1 decimal place.
                text = String.format("%.1fK", count / 1e3);
                break;
            case 4:
            case 5:
                // Whole thousands.
                text = String.format("%dK", count / 1000);
                break;
            case 6:
                // Show 1 decimal place.
                text = String.format("%.1fM", count / 1e6);
                break;
            case 7:
            case 8:
                // Whole millions.
                text = String.format("%dM", count / 1000000);
                break;
            case 9:
                // Show 1 decimal place.
                text = String.format("%.1fG", count / 1e9);
                break;
            case 10:
            case 11:
                // Whole billions.
                text = String.format("%dG", count / 1000000000);
                break;
            default:
                // Everything else.
                text = "∞";
                break;
        }

        setText(text);
    }

    protected long getCount() {
        return count;
    }

    /**
     * Gets the order of magnitude of a number.
     *
     * @param value The number to evaluate.
     * @return The floor of the base-10 logarithm, or 0 for values that are not positive.
     */
    public static int orderOfMagnitude(long value) {
        // Zero and negative values return 0 instead of a negative or undefined logarithm.
        return value > 0 ? (int) Math.floor(Math.log10(value)) : 0;
    }
}
