package app.utils.docsview;

/**
 * Every default reports a task that is not done, not cancelled and has no progress or time
 * estimate; stop and cancel do nothing.
 */
public interface TaskBase {

	default boolean isDone() {
		return false;
	}

	default boolean isCancelled() {
		return false;
	}

	default long getProgress() {
		return 0L;
	}

	default long getTotal() {
		return 0L;
	}

	/** Progress can be shown once the task knows its total. */
	default boolean isProgressKnown() {
		return getTotal() > 0L;
	}

	default void stop() {}

	default boolean isFinished() {
		return isDone();
	}

	/** By default cancelling stops the task. */
	default void cancel() {
		stop();
	}

	default long getEstimatedTime() {
		return 0L;
	}

	default long getRemainingTime() {
		return 0L;
	}

}
