package t3.tasks.ui;

/**
 * Where a limit on comparisons is checked, which decides how the user is asked.
 */
public enum CollectionView {
    /** The comparisons are about to run. */
    JOB_EXECUTION
}
