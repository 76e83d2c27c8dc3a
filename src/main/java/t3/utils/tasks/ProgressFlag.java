package t3.utils.tasks;

/**
 * Options of a {@link ProgressTask} that tell how its progress is counted and shown.
 */
public enum ProgressFlag {
    /** The progress is appended to the end of the task's description. */
    ADD_PROGRESS_AT_END,
    /** The task shows a busy state rather than a count. */
    INDETERMINATE_PROGRESS,
    /** The progress of a parent is the number of its children that have finished. */
    PROGRESS_AS_NUM_OF_FINISHED_CHILDREN,
    /** The progress is shown in the title. */
    PROGRESS_IN_TITLE,
    /** Only the percentage is shown, not the counts. */
    SHOW_PROGRESS_PERCENTAGE_ONLY,
    /** No "done" message is added to the description when the task completes. */
    NO_DONE_MESSAGE_IN_DESCRIPTION
}
