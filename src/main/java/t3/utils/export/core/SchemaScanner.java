/*
 * Runs a schema scan on a background task, merging every document the cursor yields into one
 * Collection2. It then reports either the schema, a collection entry built from it and the
 * document count, or the exception. A ReentrantLock held for the whole task makes later tasks
 * wait, stop() sets a flag that is checked between documents, and the flag is cleared when each
 * scan ends. includeIds and includeStats shape the reported entry and are set through chained
 * calls before scanning.
 */
package t3.utils.export.core;

import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.BackgroundTask;
import app.utils.CollectionEntry;
import app.utils.TriConsumer;
import app.utils.document.Collection2;
import t3.utils.mongo.importexport.cursor.DocumentCursor;
import t3.utils.mongo.importexport.cursor.PreferenceContentProvider;

/**
 * Schema scanner, guarantees that at most only one scan is performed at a time, and closes the cursor when it is finished.
 */
public class SchemaScanner {

	private ReentrantLock scanLock = new ReentrantLock();

	private volatile boolean stopRequested = false;
	private boolean includeIds = false;
	private boolean includeStats = false;

	/**
	 * synchronized only covers starting the task; the lock is taken inside the task, so a second
	 * call returns at once and its scan waits for the first.
	 */
	public synchronized void scanSchema(DocumentCursor cursor, TriConsumer resultConsumer, Consumer errorConsumer) {

		new BackgroundTask(() -> {

			// Taken before the try so that only the inner finally releases it, whatever path the
			// scan takes.
			scanLock.lock();

			long t0 = System.currentTimeMillis();
			Collection2 schema = new Collection2();
			int counter = 0;
			Exception ex = null;
			try {

				if (cursor == null) {
					throw new IllegalStateException("The document source is not available anymore.");
				}

				cursor.open();
				PreferenceContentProvider it = cursor.iterator();
				while (!stopRequested && it.hasNext()) {
					t3.utils.scan.SchemaScanner.mergeInto(schema, it.next(), false);
					counter++;
				}

			} catch (Exception e) {
				Logger.error(e, "Failed to read schema: ");
				ex = e;
				// Returning here still runs the finally block, which hands the exception to
				// errorConsumer.
				return;
			} finally {
				// A successful scan that was not stopped is padded to at least one second, so one
				// taking 300 ms sleeps 700 ms; an interrupt just ends the wait.
				if (!stopRequested && ex == null) {
					long d = System.currentTimeMillis() - t0;
					if (d < 1000) {
						try {
							Thread.sleep(1000 - d);
						} catch (InterruptedException e) {
						}
					}
				}
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						Logger.error(e, "Failed to close cursor: ");
					}
				}
				try {
					if (ex != null) {
						errorConsumer.accept(ex);
					} else {
						// A stopped scan still delivers the partial schema with the number of
						// documents merged so far.
						resultConsumer.accept(schema, CollectionEntry.create("collection", schema, true, includeStats, includeIds), counter);
					}
				} finally {
					// Clearing the flag here means a stop affects only the scan that is running,
					// and the lock is released even if a consumer throws.
					stopRequested = false;
					scanLock.unlock();
				}
			}

		}, "SchemaScannableExportSource::getSchema").start();
	}

	public void stop() {
		// A stop issued while no scan holds the lock is dropped, so it cannot cancel a later scan.
		if (scanLock.isLocked()) {
			stopRequested = true;
		}
	}

	public SchemaScanner withIncludeIds(boolean includeIds) {
		this.includeIds = includeIds;
		return this;
	}

	public SchemaScanner withIncludeStats(boolean includeStats) {
		this.includeStats = includeStats;
		return this;
	}

}
