/*
 * Runs a list of (event, task) pairs one after another on one thread, taking each pair from a
 * queue in list order. The constructor takes the first pair at once, so an empty list fails there
 * rather than in run(). run() blocks until start() has created the loader and released the
 * semaphore, and each later advance() reports the new event to that loader. Status, cancel and
 * time queries all go to whichever task is current.
 */
package app.utils.docsview;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;

public class ChainedBackgroundTask implements BackgroundTask {

	private Queue<Pair<DocsViewEvent, BackgroundTask>> pending;

	private DocsViewEvent firstTask;
	private DocsViewEvent currentTask;
	private BackgroundTask runningTask;
	private boolean finished = false;
	private DocsViewLoader executor;

	// Released by start(), so run() waits until the loader is set up
	private Semaphore startSignal = new Semaphore(0);

	public ChainedBackgroundTask(List tasks) {
		pending = Lists.newLinkedList();
		tasks.forEach((Consumer<Pair>) pending::add);
		firstTask = advance();
		if (firstTask == null) {
			throw new IllegalArgumentException("BackgroundTask chain can't be empty");
		}
	}

	private DocsViewEvent advance() {
		if (pending.isEmpty()) {
			return null;
		} else {
			currentTask = pending.peek().getFirst();
			runningTask = pending.poll().getSecond();
		}
		if (executor != null) {
			executor.updateId(currentTask);
		}

		return currentTask;
	}

	public void start(DocsListenerBase listener, Future progress) {
		executor = DocsViewLoader.start3(listener, this, progress, firstTask);
		executor.updateId(firstTask);
		startSignal.release();
	}

	@Override
	public void run() {
		try {
			startSignal.acquire();
		} catch (InterruptedException e) {
			return;
		}
		do {
			runningTask.run();
		}
		while (advance() != null);
	}

	@Override
	public boolean isFinished() {
		// Sticky: once any task in the chain has reported finished, every later call returns true.
		finished |= runningTask.isFinished();
		return finished;
	}

	@Override
	public boolean isDone() {
		// Done only when the current task is done and no pairs remain queued.
		return runningTask.isDone() && pending.isEmpty();
	}

	@Override
	public void cancel() {
		runningTask.cancel();
		pending.clear();
	}

	@Override
	public long getEstimatedTime() {
		return runningTask.getEstimatedTime();
	}

	@Override
	public long getRemainingTime() {
		return runningTask.getRemainingTime();
	}
}
