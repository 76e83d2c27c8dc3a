package t3.utils.c;

/**
 * Options of a progress job.
 */
public enum ProgressFlag {
    /** The job reports its progress as complete once it has finished. */
    ADD_PROGRESS_AT_END
}
