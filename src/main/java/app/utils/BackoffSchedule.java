/*
 * Steps through a fixed list of retry delays and records when the next attempt may run. Callers
 * poll isDue, call advance to move to the next delay, and call reset to go back to the first one.
 * Both recompute the due time from the current instant. A new schedule becomes due as soon as the
 * clock passes its creation time, because nextRunTime starts at construction rather than one delay
 * later.
 */
package app.utils;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

/**
 * A backoff retry schedule with customizable intervals between retries
 */
public class BackoffSchedule {

	private final String name;
	private final List<Duration> delays;
	/**
	 * Position in delays; advance never moves it past the last entry.
	 */
	private int index = 0;
	private Instant nextRunTime = Instant.now();
	private Duration currentDelay;

	/**
	 * Throws IllegalArgumentException when no delays are given. Each value is read as seconds.
	 */
	public BackoffSchedule(String name, long ...retrySeconds) {
		if (retrySeconds.length == 0) {
			throw new IllegalArgumentException();
		}
		this.name = name;
		this.delays = new ArrayList<>();
		for (long retrySecond : retrySeconds) {
			this.delays.add(Duration.ofSeconds(retrySecond));
		}
		this.currentDelay = delays.get(index);
	}

	public boolean isDue() {
		// Strictly after, so a call at exactly the due instant still returns false.
		return Instant.now().isAfter(this.nextRunTime);
	}

	public void reset() {
		this.index = 0;
		scheduleNext();
	}

	/**
	 * Example with delays 5, 30, 60: successive advance calls give 30, 60, 60, and so on, because
	 * the index stays on the last delay once reached.
	 */
	public void advance() {
		if (this.index < (this.delays.size() - 1)) {
			this.index++;
		}
		scheduleNext();
	}

	public Duration getCurrentDelay() {
		return currentDelay;
	}

	private void scheduleNext() {
		this.currentDelay = delays.get(this.index);
		Logger.debug("next run of {} in {} second(s)", name, this.currentDelay.getSeconds());
		this.nextRunTime = Instant.now().plus(this.currentDelay);
	}
}
