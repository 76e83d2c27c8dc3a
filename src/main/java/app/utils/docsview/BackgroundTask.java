/*
 * A unit of background work that can be run, checked and cancelled; both time estimates default to
 * zero, and of() wraps a plain Runnable.
 */
package app.utils.docsview;

public interface BackgroundTask extends Runnable, TaskBase {

	@Override
	public void run();
	
	@Override
	public boolean isFinished();
	
	@Override
	public boolean isDone();

	@Override
	public void cancel();

	@Override
	public default long getEstimatedTime() {
		return 0;
	}
	
	@Override
	public default long getRemainingTime() {
		return 0;
	}
	
	public static BackgroundTask of(Runnable runnable) {
		return new RunnableTask(runnable);
	}
}
