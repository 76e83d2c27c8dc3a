package t3.eldanex.gui.profiler;

/**
 * Which of the profiler's two tables a documents panel shows: the grouped queries or the single
 * profile entries of the selected group.
 */
public enum TableMode {
    GROUP_BY_TABLE,
    RESULTS_TABLE
}
