/*
 * Three layout states for the input and output split, with conversions to and from the indices 0,
 * 1 and 2, which follow declaration order.
 */
package t3.eldanex.gui.aggregation;

enum SplitMode {
    Split,
    InputCollapsed,
    OutputCollapsed;

    static int getIndex(SplitMode mode) {
        if (mode == Split)
            return 0;

        if (mode == InputCollapsed)
            return 1;

        if (mode == OutputCollapsed)
            return 2;

        // Reached only for a null mode; fromIndex likewise returns null for any index outside 0 to
        // 2.
        return -1;
    }

    static SplitMode fromIndex(int index) {
        switch (index) {
            case 0:
                return Split;

            case 1:
                return InputCollapsed;

            case 2:
                return OutputCollapsed;

            default:
                return null;
        }
    }
}
