package app.utils;

public class ProgressTextFormatter {
    private final DotAnimator unitNames = new DotAnimator(0, 3);
    private final boolean showPercent;
    private final boolean showUnit;

    public ProgressTextFormatter() {
        this(false);
    }

    public ProgressTextFormatter(boolean showPercent) {
        this(showPercent, true);
    }

    public ProgressTextFormatter(boolean showPercent, boolean showUnit) {
        this.showPercent = showPercent;
        this.showUnit = showUnit;
    }

    /**
     * Negative max values are modes, not limits: -1 shows only the unit, -2 shows the running
     * count, and any other negative shows the unit or an empty string. Counts use grouping, so
     * 1500 of 20000 prints "1,500 / 20,000".
     */
    public String format(long current, long max) {
        if (max == -1L) {
            return getUnitName();
        } else if (max == -2L) {
            // Only the current number of operations is shown.
            return showUnit ? String.format("%,d %s", current, getUnitName()) : String.format("%,d", current);
        } else if (max < 0) {
            return showUnit ? getUnitName() : "";
        } else { // This is the case when the "max" number of operations is known.
            int percent = PercentCalculator.percent(current, max);
            String overall;
            if (showPercent) { // Show percentage only.
                overall = showUnit ? String.format("%d%% %s", percent, getUnitName()) : String.format("%d%%", percent);
            } else { // By default, show progress in the following format: "<percent>% (<n> / <total>)".
                overall = String.format("%d%% (%,d / %,d)", percent, current, max);
            }
            return overall;
        }
    }

    public String getUnitName() {
        return unitNames.nextDots();
    }
}
